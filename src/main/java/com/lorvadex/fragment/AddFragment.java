/*
 * Runs a form for adding one test reading with a date, a time, a period slot, a device type, a
 * value in mmol/L, and three free-text notes (diet, movement, medication) that share one EditText.
 * Most form state lives in widget text and tags: each note button's tag holds its note,
 * test_value's tag holds the value, and device_name_txt's tag holds the device code. On save,
 * save() checks the inputs and setInsight() places the reading into the matching slot of a
 * TestUsual record, which TestUsualDao stores. For a logged-in user, doTask() then posts the
 * reading with RequestTask, and getRefreshInter() records the server id through TestInsightDao.
 * isUpdate marks unsaved edits so that back() can offer to save, and the static addFragment lets
 * the host activity route back presses through back_static().
 */
package com.lorvadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cndatacom.processhold.LorvaDexApplication;
import com.umeng.analytics.MobclickAgent;
import com.lorvadex.R;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.db.TestInsightDao;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.dialog.DateDialog1;
import com.lorvadex.dialog.DateDialog2;
import com.lorvadex.dialog.DateDialog3;
import com.lorvadex.dialog.LoadingDialog;
import com.lorvadex.dialog.SaveDialog;
import com.lorvadex.dialog.SetNameDialog;
import com.lorvadex.dialog.SetValueDialog;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.net.RequestTask;
import com.lorvadex.net.RequestUrl;
import com.lorvadex.sdk.AppConfig;
import com.lorvadex.util.DataUtil;
import com.lorvadex.util.MyMethod;
import com.lorvadex.util.MyToast;
import com.lorvadex.util.StringUtil;
import com.lorvadex.view.InputMethodLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AddFragment extends Fragment implements View.OnClickListener{
    /**
     * Set to true at the start of every save() attempt, whether or not the attempt succeeds, and
     * never reset in this class.
     */
    public static boolean isSave = false;
    private InputMethodLayout inputLayout;
    private LinearLayout back;
    private LinearLayout save;
    private EditText input;
    private LinearLayout date1,date2,date3;
    private TextView date1_txt,date2_txt,date3_txt;
    private Button diet,movement,medication;
    private LinearLayout test_value;
    private LinearLayout device_name;
    private TextView test_value_txt,device_name_txt;
    private ShowTestDataActivity activity;
    private TestUsualDao dao;
    private TestInsight insight;
    private TestUsual usual;
    private RequestTask task;
    private HashMap<String, Object> reqMap;
    /**
     * "0000" stands for no logged-in user; save() and doTask() skip the server upload while the
     * record's user id is "0000".
     */
    private String userid = "0000";
    /**
     * parent is the fragment's root view; selectBtn is the note button whose text the input box
     * currently shows.
     */
    private View parent,selectBtn;//上一个被选中的按钮
    private String gds_id;//监护人id
    /**
     * Both labels are written from this pattern, so split(" ") on a formatted value gives the date
     * part and the HH:mm part, and parsing the two labels joined by a space rebuilds the instant.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private View layout;
    private ScrollView layout_parent;
    /**
     * True when the form holds edits that have not been saved; back() then shows SaveDialog
     * instead of leaving at once.
     */
    private  boolean isUpdate;//是否主动修改过
    /**
     * Static, so back_static() can read the last keyboard state without an instance.
     */
    public static int inputLayoutState;
    /**
     * Read from the launching intent to choose the initial period label, then overwritten by
     * setInsight() before getSaveRequestParamer() sends them.
     */
    private int period,periodType;
    private LoadingDialog dialog;
    /**
     * Holds the chosen date for the existing-record lookup in save(); the date dialog updates it,
     * but the time dialog does not.
     */
    private Calendar cal;
    private RelativeLayout setup_relati;
    /**
     * Points at the most recently attached instance so that the static back_static() can reach it.
     */
    private static AddFragment addFragment;
    /**
     * The host must be a ShowTestDataActivity, or the cast throws, and its intent must carry
     * extras; a missing "insight" extra leaves insight null, which puts initData() in new-entry
     * mode.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ShowTestDataActivity) activity;
        this.insight = (TestInsight)activity.getIntent().getExtras().get("insight");
        this.period = activity.getIntent().getIntExtra("period",0);
        this.periodType = activity.getIntent().getIntExtra("periodType",0);
        addFragment = this;
    }

    /**
     * The loading dialog is created here but shown only by save(). Inflating with a null root
     * means the layout's root gets no layout params from a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cal = Calendar.getInstance();
        dialog = new LoadingDialog(getActivity(),"添加中");
        return inflater.inflate(R.layout.addfra,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        parent = view;
        initUI();
        // initUI() must run first because initData() writes into the views that it looks up.
        initData();
    }

    private void initUI() {
        setup_relati = (RelativeLayout)parent.findViewById(R.id.setup_relati);
        // The header background follows the stored model, and the WARD model is assumed when
        // nothing is stored.
        SharedPreferences sp = getActivity().getSharedPreferences(AppConfig.ConfigSharedPreferences.MODEL, Activity.MODE_PRIVATE);
        String model = sp.getString(AppConfig.ConfigSharedPreferences.MODEL_KEY, AppConfig.MODEL.WARD.name());
        if (model.equals(AppConfig.MODEL.WARD.name())) {
            setup_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
        } else {
            setup_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
        }
        layout = parent.findViewById(R.id.layout);
        diet = (Button) parent.findViewById(R.id.diet);
        input = (EditText) parent.findViewById(R.id.input);
        back = (LinearLayout) parent.findViewById(R.id.back);
        save = (LinearLayout) parent.findViewById(R.id.save);
        movement = (Button) parent.findViewById(R.id.movement);
        date1 = (LinearLayout) parent.findViewById(R.id.date1);
        date2 = (LinearLayout) parent.findViewById(R.id.date2);
        date3 = (LinearLayout) parent.findViewById(R.id.date3);
        date1_txt = (TextView) parent.findViewById(R.id.date1_txt);
        date2_txt = (TextView) parent.findViewById(R.id.date2_txt);
        date3_txt = (TextView) parent.findViewById(R.id.date3_txt);
        medication = (Button) parent.findViewById(R.id.medication);
        test_value = (LinearLayout) parent.findViewById(R.id.test_value);
        device_name = (LinearLayout) parent.findViewById(R.id.device_name);
        layout_parent = (ScrollView) parent.findViewById(R.id.layout_parent);
        test_value_txt = (TextView) parent.findViewById(R.id.test_value_txt);
        device_name_txt = (TextView) parent.findViewById(R.id.device_name_txt);
        inputLayout = (InputMethodLayout) parent.findViewById(R.id.input_method_layout);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        diet.setOnClickListener(this);
        date1.setOnClickListener(this);
        date2.setOnClickListener(this);
        date3.setOnClickListener(this);
        movement.setOnClickListener(this);
        medication.setOnClickListener(this);
        test_value.setOnClickListener(this);
        device_name.setOnClickListener(this);
        input.addTextChangedListener(new TextWatcher() {
            int changeCount;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the first change comes from filling in the text, not from the user
                if (changeCount > 0) {
                    isUpdate = true;
                }
                changeCount++;
            }
        });
        inputLayout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Reacts only to a real change of state; showing and hiding the keyboard both
                // scroll to the bottom so the lower fields stay in view.
                if (inputLayoutState != state) {
                    switch (state) {
                        case InputMethodLayout.KEYBOARD_STATE_SHOW:
                            layout_parent.fullScroll(View.FOCUS_DOWN);
                            break;
                        case InputMethodLayout.KEYBOARD_STATE_HIDE:
                            layout_parent.fullScroll(View.FOCUS_DOWN);
                            break;
                    }
                    inputLayoutState = state;
                }
            }
        });
        // Empty-string tags mean that save() reads a non-null String for a note button the user
        // never opened.
        diet.setTag("");
        movement.setTag("");
        medication.setTag("");
    }

    private void initData() {
        dao = new TestUsualDao(activity);
        // Takes the current time once and splits it into the date label and the time label.
        String date = sdf.format(new Date());
        date1_txt.setText(date.split(" ")[0]);
        cal.setTime(new Date());
        date2_txt.setText(date.split(" ")[1]);
        // Edit mode fills the form from the passed insight and sets isUpdate, so leaving asks
        // about saving even without further changes.
        if (insight != null) {
            // Device code 2 gets the OTG label and any other code gets the audio label; the tag
            // keeps the code that save() casts to Integer.
            device_name_txt.setText(insight.getDevice() == 2 ? "OTG仪器" : "音频仪器");
            device_name_txt.setTag(insight.getDevice());
            setDate3Txt();
            // Stored as a Double because save() casts this tag to Double.
            test_value.setTag(Double.valueOf(insight.getValue()));
            test_value_txt.setText(insight.getValue() + "mmol/L");
            isUpdate = true;
        } else {
            insight = new TestInsight();
            device_name_txt.setText("音频仪器");
            device_name_txt.setTag(1);
            date3_txt.setText(DateDialog3.periods[0]);
            // An Integer 0 marks that no value has been picked yet; save() reports incomplete data
            // until the value dialog stores a Double here.
            test_value.setTag(0);
            test_value_txt.setText("0mmol/L");
            isUpdate = false;
        }
        // Selects diet first; selectBtn is still null at this point, so no text is stashed and the
        // input shows diet's empty tag.
        setSelectedBtn(diet);
        if (LorvaDexApplication.getArtApplication().mLogin != null) {
            userid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
        }
    }

    /**
     * Turns (periodType, period) from the intent into a label index, the inverse of setInsight():
     * type 1 maps periods 1, 2, 3 to indices 1, 3, 5; type 2 maps them to 2, 4, 6; type 3 maps to
     * 7; anything else maps to 0. For example, type 2 with period 3 shows periods[6].
     */
    private void setDate3Txt() {
        switch (periodType) {
            case 1:
                switch (period) {
                    case 1:
                        date3_txt.setText(DateDialog3.periods[1]);
                        break;
                    case 2:
                        date3_txt.setText(DateDialog3.periods[3]);
                        break;
                    case 3:
                        date3_txt.setText(DateDialog3.periods[5]);
                        break;
                    default:
                        date3_txt.setText(DateDialog3.periods[0]);
                        break;
                }
                break;
            case 2:
                switch (period) {
                    case 1:
                        date3_txt.setText(DateDialog3.periods[2]);
                        break;
                    case 2:
                        date3_txt.setText(DateDialog3.periods[4]);
                        break;
                    case 3:
                        date3_txt.setText(DateDialog3.periods[6]);
                        break;
                    default:
                        date3_txt.setText(DateDialog3.periods[0]);
                        break;
                }
                break;
            case 3:
                date3_txt.setText(DateDialog3.periods[7]);
                break;
            default:
                date3_txt.setText(DateDialog3.periods[0]);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The view is disabled while its click is handled to absorb repeated taps; the dialogs do
        // not block, so it is re-enabled right after they are shown.
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.save:
                // Saving needs network access even though the first write is local.
                if (MyMethod.hasInternet(activity)) {
                    save();
                } else {
                    MyMethod.showToastNet(activity);
                }
                break;
            case R.id.back:
                back();
                break;
            case R.id.date1:
                new DateDialog1(activity) {
                    @Override
                    public void setDate(String date) {
                        isUpdate = true;
                        date1_txt.setText(date);
                        try {
                            // Re-parses the new date with the current time into cal so that save()
                            // looks up records for the chosen day; a parse failure leaves cal as
                            // it was.
                            Date parse = sdf.parse(date1_txt.getText().toString().trim() + " " + date2_txt.getText().toString().trim());
                            cal.setTime(parse);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.show();
                break;
            case R.id.date2:
                new DateDialog2(activity) {
                    @Override
                    public void setDate(String date) {
                        isUpdate = true;
                        date2_txt.setText(date);
                    }
                }.show();
                break;
            case R.id.date3:
                new DateDialog3(activity) {
                    @Override
                    public void setDate(String date) {
                        isUpdate = true;
                        date3_txt.setText(date);
                    }
                }.show();
                break;
            case R.id.test_value:
                new SetValueDialog(activity) {
                    @Override
                    public void setDate(double value) {
                        isUpdate = true;
                        // Clamps the value to 0.5–35.5 and rounds it to one decimal. The US locale
                        // keeps '.' as the separator so parseDouble succeeds. For example, 7.26
                        // becomes "7.3", which becomes 7.3, and 40 becomes 35.5.
                        if (value >= 35.5) value = 35.5;
                        if (value <= 0.5) value = 0.5;
                        value = Double.parseDouble(String.format(Locale.US, "%.1f", value));
                        test_value_txt.setText(value + "mmol/L");
                        test_value.setTag(value);
                    }
                }.show();
                break;
            case R.id.device_name:
                new SetNameDialog(activity) {
                    @Override
                    public void setDate(String str) {
                        device_name_txt.setText(str);
                        isUpdate = true;
                        // The OTG label maps to device code 2 and any other label maps to 1,
                        // matching the codes used in initData().
                        device_name_txt.setTag("OTG仪器".equals(str) ? 2 : 1);
                    }
                }.show();
                break;
            case R.id.diet:
                setSelectedBtn(v);
                break;
            case R.id.movement:
                setSelectedBtn(v);
                break;
            case R.id.medication:
                setSelectedBtn(v);
                break;
            case R.id.input:
                if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                break;
        }
        v.setEnabled(true);
    }

    /**
     * 返回菜单，判断是否需要保存
     */
    private void back() {
        // When there are edits, saveData() runs save() and clears isUpdate only if a row was
        // written; noSaveData() leaves without saving.
        if (isUpdate) {
            new SaveDialog(activity) {

                @Override
                public int saveData() {
                    if (save() > 0) {
                        isUpdate = false;
                    }
                    return 1;
                }

                @Override
                public int noSaveData() {
                    activity.onBackPressed();
                    return 0;
                }
            }.show();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Returns true when this fragment handled the back press. It returns false when no instance is
     * attached or the keyboard is showing, leaving the press to the caller.
     */
    public static boolean back_static() {
        boolean isDo = false;
        if (addFragment != null && inputLayoutState != InputMethodLayout.KEYBOARD_STATE_SHOW) {
            addFragment.back();
            isDo = true;
        } else {
            isDo = false;
        }
        return isDo;
    }
    /**
     * Before switching, the input text is stored in the old button's tag and the new button's tag
     * is loaded. For example, typing "rice" under diet and then tapping movement sets diet's tag
     * to "rice" and shows movement's note, with the cursor at the end.
     */
    private void setSelectedBtn(View b){
        if (selectBtn != null) {
            selectBtn.setTag(input.getText().toString());
            selectBtn.setSelected(false);//取消
        }
        selectBtn = b;
        selectBtn.setSelected(true);
        String str = (String) selectBtn.getTag();
        input.setText(str == null ? "" : str);
        input.setSelection(input.getText().toString().length());
    }

    /**
     * Returns the row id from dao.save cast to int, or 0 when any check fails or an exception
     * occurs. A toast explains each early exit.
     */
    private int save() {
        isSave = true;
        int isS = 0;
        try {
            // Falls back to the current time if the date and time labels do not parse.
            Date parse = new Date();
            try {
                 parse = sdf.parse(date1_txt.getText().toString().trim() + " " + date2_txt.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (parse.getTime() > System.currentTimeMillis()) {//如果添加的时间大于当前时间
                MyToast.showToast(activity, "时间不能超过当前时间");
                return 0;
            }
            // "000000" stands for no guardian when the activity has none set.
            gds_id = ShowTestDataActivity.gds_id == null ? "000000" : ShowTestDataActivity.gds_id;
            usual = new TestUsual();
            usual.setGds_id(gds_id);
            usual.setUserid(userid);
            usual.setTime(parse.getTime());
			/*添加insight 到监护人 监测数据中*/
            selectBtn.setTag(input.getText().toString());
            // The line above stores the text still in the input box into the selected button's
            // tag, so the last edit reaches the note that is read next.
            insight.setTestTime(parse.getTime());
            insight.setDiet((String) diet.getTag());
            insight.setCodeNo(DataUtil.getCode(activity));
            insight.setSports((String) movement.getTag());
            insight.setPharmacy((String) medication.getTag());
            insight.setDevice((Integer) device_name_txt.getTag());
            double v = (Double) test_value.getTag();
            insight.setValue(v);
            if (insight.getValue() == 0) {
                MyToast.showToast(activity, "数据填写不完整");
                return 0;
            }
            // Fills period, periodType and one slot of usual from the period label; it must run
            // after usual is created a few lines above.
            setInsight(insight);
            // Slot 0 of periods means no period was chosen. This check runs after setInsight(),
            // which then leaves period and periodType at 0.
            if (date3_txt.getText().toString().trim().equals(DateDialog3.periods[0])) {
                MyToast.showToast(activity, "请选择时间段");
                return 0;
            }
            // The insight id is reset to 0 before saving, in both new-entry and edit mode.
            insight.setInsight_id(0);
            // Looks up an existing record for this guardian on cal's date; if one exists, its
            // usual_id is copied into the new record.
            TestUsual t = dao.queryCurrentUsual(gds_id, new Date[]{cal.getTime()});
            if (t != null) {
                usual.setUsual_id(t.getUsual_id());
            }
            // The loading dialog is dismissed by the server callback, or after 8 seconds at the
            // latest; a local-only save leaves it up until the timer fires.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                },8000);
            }
            long result = dao.save(usual);
            if (result > 0L) {
                isUpdate = false;
                // Re-reads the stored record by its time, and uploads only when that record
                // carries a real user id.
                usual = dao.queryCurrentUsual(true, new Date[]{new Date(usual.getTime())});
                if (!StringUtil.isNullOrEmpty(usual.getUserid()) && !"0000".equals(usual.getUserid())) {
                    doTask(insight);
                }else{
                    MyMethod.showToast(getActivity(), "保存成功");
                }
            } else {
                MyToast.showToast(activity, "数据填写不完整");
            }
            // The broadcast and the TableFragment refresh run after any save that reaches this
            // point, including one where dao.save returned 0 or less.
            Intent intent = new Intent("com.addfragment.linesreceiver");
            getActivity().sendBroadcast(intent);
            TableFragment.getRel().rel();//更新txt
            // Narrows the long row id to int for the caller.
            isS = (int) result;
        } catch (Exception e) {
            MyToast.showToast(activity, "数据填写不完整");
            isS = 0;
        }
        return isS;
    }

    /**
     * Maps the period label back to codes and a slot. For example, periods[4] gives period 2,
     * periodType 2 and the noon_af slot, and periods[7] gives period 0, periodType 3 and sleep_br.
     * An unmatched label sets both codes to 0 and fills no slot.
     */
    private void setInsight(TestInsight insight) {
        String date = date3_txt.getText().toString().trim();
        if (DateDialog3.periods[1].equals(date)) {
            period = 1;
            periodType = 1;
            usual.setMor_br(insight);
        } else if (DateDialog3.periods[2].equals(date)) {
            period = 1;
            periodType = 2;
            usual.setMor_af(insight);
        } else if (DateDialog3.periods[3].equals(date)) {
            period = 2;
            periodType = 1;
            usual.setNoon_br(insight);
        } else if (DateDialog3.periods[4].equals(date)) {
            period = 2;
            periodType = 2;
            usual.setNoon_af(insight);
        } else if (DateDialog3.periods[5].equals(date)) {
            period = 3;
            periodType = 1;
            usual.setAfternoon_br(insight);
        } else if (DateDialog3.periods[6].equals(date)) {
            period = 3;
            periodType = 2;
            usual.setAfternoon_af(insight);
        } else if (DateDialog3.periods[7].equals(date)) {
            period = 0;
            periodType = 3;
            usual.setSleep_br(insight);
        }else {
            period = 0;
            periodType = 0;
        }
    }

    @Override
    public void onResume() {
        // Starts page tracking for analytics; onPause() ends it with the same page name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // wait until the scroll view is laid out, then size the content to its height
        new AsyncTask<Void,Integer,Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs on a worker thread, polling every 10 ms until the scroll view reports a
                // height above 100 px. The height then reaches the UI thread twice, through
                // publishProgress and through onPostExecute, and both set the content to that
                // height.
                int h = 0;
                while(true){
                    if ((h = layout_parent.getHeight()) > 100) {
                        break;
                    }else{
                        SystemClock.sleep(10);
                    }
                }
                publishProgress(h);
                return h;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,values[0]);
                layout.setLayoutParams(p);
            }

            @Override
            protected void onPostExecute(Integer aInteger) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,aInteger);
                layout.setLayoutParams(p);
            }
        }.execute();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard so it does not stay open over the next screen.
        if (input != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0); //强制隐藏键盘
        }
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }
    /**
     * Expects a TestInsight as objects[0]. The upload needs network access and a real user id. A
     * running request is cancelled first so only one upload is active. With no guardian, or the
     * "000000" guardian, it posts to saveTestData; otherwise it adds custodyId and posts to
     * userGluDetailCrea.
     */
    public void doTask(Object... objects) {
        final TestInsight insight = (TestInsight) objects[0];
        if (MyMethod.hasInternet(activity) && !"0000".equals(usual.getUserid())) {
            if (reqMap == null) {
                reqMap = new HashMap<String, Object>();
            }
            reqMap.clear();
            getSaveRequestParamer(reqMap, insight);
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
            String url = null;
            if (ShowTestDataActivity.gds_id == null || ShowTestDataActivity.gds_id.equals("000000")) {
                RequestUrl requestUrl = new RequestUrl();
                url = requestUrl.saveTestData();
            } else {
                reqMap.put("custodyId", ShowTestDataActivity.gds_id);
                RequestUrl requestUrl = new RequestUrl();
                url = requestUrl.userGluDetailCrea();
            }
            task = new RequestTask(reqMap, "POST", getRefreshInter(insight), url);
            task.execute();
        } else {
            MyMethod.showToastNet(activity);
        }
    }

    /**
     * Dismisses the loading dialog and treats an empty reply as a connection failure. When errCode
     * is "0000", the server's data.id is stored as the insight's mid and saved; any other code
     * stores an empty mid. A reply that does not parse shows the failure toast without updating
     * the stored insight.
     */
    public RefreshInter getRefreshInter(final TestInsight insight) {
        return new RefreshInter() {

            @Override
            public void callback(Object obj) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (obj.toString().trim().length() == 0) {
                    MyMethod.showToast(activity, "连接失败");
                    return;
                }
                try {
                    JSONObject job = new JSONObject(obj.toString());
                    TestInsightDao dao = new TestInsightDao(activity);
                    if(job.get("errCode").toString().trim().equals("0000")){// 保存成功
                        JSONObject temp = new JSONObject(job.get("data").toString().trim());
                        insight.setMid(temp.get("id").toString().trim());// 将服务端返回的id 存入数据库中
                        dao.update(insight);
                        MyToast.showToast(activity, "同步云端成功");
                    }else{
                        insight.setMid("");
                        dao.update(insight);
                        MyToast.showToast(activity, "同步云端失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.showToast(activity, "同步云端失败");
                }
            }
        };
    }

    /**
     * Expects a logged-in user for the token and a usual saved by save(). The record's time is
     * split into currDate and currTimes, and period and periodType come from the last setInsight()
     * call. custodyId is set to "000000" here only when there is no guardian; doTask() adds the
     * real id otherwise.
     */
    public void getSaveRequestParamer(HashMap<String, Object> reqMap, TestInsight insight) {
        String[] split = sdf.format(usual.getTime()).split(" ");
        reqMap.put("token", LorvaDexApplication.getArtApplication().mLogin.getToken());
        reqMap.put("currDate", split[0]);
        reqMap.put("currTimes", split[1]);
        reqMap.put("period", period);
        reqMap.put("periodType", periodType);
        reqMap.put("value", insight.getValue());
        reqMap.put("device", insight.getDevice());
        reqMap.put("diet", insight.getDiet());
        reqMap.put("movement", insight.getSports());
        reqMap.put("meds", insight.getPharmacy());
        reqMap.put("memo", insight.getError());
        if (ShowTestDataActivity.gds_id == null || "000000".equals(ShowTestDataActivity.gds_id)) {
            reqMap.put("custodyId", "000000");
        }
    }
}
