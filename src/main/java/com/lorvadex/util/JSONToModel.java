package com.lorvadex.util;

/**
 * JSON转换成MODEL实体类
 */
public class JSONToModel {

}
