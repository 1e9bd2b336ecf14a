// Stand-in for Umeng social (no registry serves it): the kind of share service asked for.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
