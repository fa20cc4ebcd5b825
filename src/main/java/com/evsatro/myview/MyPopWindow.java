/*
 * Shows one of three popups over an Activity, chosen by which constructor builds it: an
 * order-operation popup, a name picker for couriers or groups, and a fee popup with ten preset
 * amounts and a manual field. The operation popup opens the other two as child popups. Picker
 * buttons write the chosen name into the static nameTextView through settext and record it in
 * UserFragement. Fee popups leave their amount in peiSongFei, which the parent's dismiss listener
 * passes to getDeliveryFee to get a fee and an order_key from calcTpFee. Sending posts payState,
 * order_key, the team id and the temp ids through dealTpOrder. Much of this state lives in static
 * fields of UserFragement and in the static instance and nameTextView.
 */
package com.evsatro.myview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evsatro.fragment.AllorderFragement;
import com.evsatro.fragment.OpenorderFragement;
import com.evsatro.fragment.UserFragement;
import com.evsatro.helperinfo.AllorderInfo;
import com.evsatro.helperinfo.TuanduiCourierlist;
import com.evsatro.helperinfo.Tuanduidata;
import com.evsatro.helperinfo.groupList;
import com.evsatro.runfast.MainOldActivity;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;
import com.sellevik.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Implements OnClickListener only for the ten preset fee buttons, which the fee constructor routes
 * to onClick(View).
 */
public class MyPopWindow extends PopupWindow implements OnClickListener {
    /**
     * Assigned only by the order-operation constructor; getDeliveryFee unchecks them on failure,
     * so it must run on a popup built by that constructor.
     */
    private CheckedTextView shihou, liji, reserve;
    private TextView inserve;
    private EditText inserveExplain;
    /**
     * These fields point at the same views as the locals of the operation constructor, so that
     * setPeiSongId can reset them when the team changes.
     */
    private CheckedTextView orserCheckedTextView, shihouCheckedTextView,
            zhipaiCheckedTextView, faqunCheckedTextView,
            fatuanduiCheckedTextView;
    /**
     * Set only in the fee constructor; onClick and the fee watchers write the key "qian" through
     * it.
     */
    private SharedPreferences msPreferences;
    /**
     * Amount parsed from the manual fee field; 0 stands for empty, invalid or zero input.
     */
    private double feiyong = 0;
    private View conentView;
    /**
     * tuanduiid is set from the selected team tab and sent as team_id; channel holds the tag, that
     * is the name, of the checked tab.
     */
    private String tuanduiid, qunid, peisongyuanid, channel;
    private HorizontalScrollView hs_activity_tabbar;
    private LinearLayout ll_activity_tabbar_content;
    /**
     * Left edge in pixels of the checked tab, used to scroll it into view.
     */
    private float mCurrentCheckedRadioLeft;
    private RadioGroup rg_tabbar;
    /**
     * These four fields share the static collections of UserFragement, so clearing or filling them
     * in setPeiSongId changes what the picker popups and other readers see.
     */
    private ArrayList<String> peisongyuanList = UserFragement.peisongyuanList;
    private ArrayList<String> peisongqunList = UserFragement.peisongqunList;
    private HashMap<String, String> peisongYuanMap = UserFragement.peisongYuanMap;
    private HashMap<String, String> peisongQunMap = UserFragement.peisongQunMap;
    /**
     * Copied from UserFragement in setPeiSongId. "1" means the fee must be typed and checked at
     * send time, "0" means the rule fee is fetched at once. Any other value, including the initial
     * "", skips both switch branches, and send goes straight to dealTpOrder.
     */
    private String need_input = "";
    /**
     * Controls which payment choices setPeiSongId shows.
     */
    private String payment_type;
    /**
     * "1" for liji, "2" for shihou, "3" for reserve, and "" when nothing is chosen or a fee
     * request failed; sent as pay_type.
     */
    private String payState = "";
    /**
     * Filled by calcTpFee responses; it stays "" until one succeeds and is then sent with the
     * order.
     */
    private String order_key = "";
    private double orserveMoney;
    private double reserveDistance;
    //设置一个最外层view的对象
    public static MyPopWindow instance;
    /**
     * In a fee popup this is the chosen amount, read by the parent's dismiss listener. In the
     * operation popup the watcher keeps it equal to the fee field's text.
     */
    String peiSongFei;

    /**
     * Static, so picker popups can reach the label of the latest operation popup through settext.
     */
    private static TextView nameTextView;

    /**
     * Rounds dp times density to the nearest pixel by adding 0.5 before truncating, for example
     * 13dp at density 1.5 gives 19.5 + 0.5, so 20.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Builds one RadioButton tab per team name into a new RadioGroup inside the horizontal
     * scroller. Selecting a tab resolves the team id, stores it in tuanduiid and reloads the group
     * and courier lists. At the end it checks the first tab, which fires the listener so that a
     * team is loaded when the popup opens.
     */
    private void initGroup(View view, final ArrayList<String> tuanduis, Context context) {
        hs_activity_tabbar = (HorizontalScrollView) view.findViewById(R.id.caozuo_horizontal);
        ll_activity_tabbar_content = (LinearLayout) view.findViewById(R.id.caozuo_webnav);

        //这是嵌套在LinearLayout中的RadioGroup
        rg_tabbar = new RadioGroup(context);
        // The tab row is 30dp high and as wide as its parent.
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dp2Px(context, 30));
        rg_tabbar.setLayoutParams(params1);

        rg_tabbar.setOrientation(RadioGroup.HORIZONTAL);
        ll_activity_tabbar_content.addView(rg_tabbar);

        for (int i = 0; i < tuanduis.size(); i++) {
            String temp = tuanduis.get(i);
            RadioButton radioButton = new RadioButton(context);
            // A transparent button drawable hides the radio circle, so the checked state shows
            // only through the textviewcheck background.
            radioButton.setButtonDrawable(android.R.color.transparent);

            radioButton.setBackgroundResource(R.drawable.textviewcheck);
            radioButton.setTextColor(Color.WHITE);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 17);
            params.setMargins(0, 0, Dp2Px(context, 10), 0);
            radioButton.setLayoutParams(params);
            radioButton.setTextSize(13);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(temp);
            // The tag carries the team name, read back as channel when the tab is checked.
            radioButton.setTag(temp);
            radioButton.setSingleLine(true);
            radioButton.setPadding(Dp2Px(context, 14), 0, Dp2Px(context, 14), 0);

            // RadioGroup gives each added child without an id a generated id; check() and the
            // listener's index matching rely on those ids.
            rg_tabbar.addView(radioButton);
        }

        rg_tabbar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is looked up in the inflated layout by the id the group
                // reports.
                RadioButton rb = (RadioButton) view.findViewById(group.getCheckedRadioButtonId());
                channel = (String) rb.getTag();

                mCurrentCheckedRadioLeft = rb.getLeft();//获取当前被选中的RadioButton距离左侧的距离

                // Scrolls so that the checked tab sits about 140dp from the left edge. For
                // example, a tab at 400px with density 2 gives 400 - 280 = 120px.
                int dpmove = Dp2Px(context, 140);
                hs_activity_tabbar.smoothScrollTo((int) (mCurrentCheckedRadioLeft - dpmove), 0);//滚动到当前的RadioButton

                String selectedId = "";
                // Matches the checked id to a child index and maps the name at that index to an id
                // through peisongTuanMap. This works because initGroup is called with
                // UserFragement.peisongtuanList, so child i and list entry i are the same team.
                // When nothing matches, selectedId stays "".
                for (int i = 0; i < UserFragement.peisongtuanList.size(); i++) {
                    if (checkedId == rg_tabbar.getChildAt(i).getId()) {
                        selectedId = UserFragement.peisongTuanMap.get(tuanduis.get(i));
                    }
                }
                tuanduiid = selectedId;
                // Without TeamData for this id, the lists and choices from the previous team are
                // left as they were.
                Tuanduidata tuanduidata = UserFragement.tuanduiMap.get(selectedId);
                if (tuanduidata != null) {
                    setPeiSongId(tuanduidata);
                }
            }
        });
        // With no teams, no tab is checked and tuanduiid keeps its initial value.
        if (!tuanduis.isEmpty()) {
            rg_tabbar.check(rg_tabbar.getChildAt(0).getId());
        }
    }

    /**
     * Starts a fresh selection for a team: it refills the shared group and courier lists, copies
     * need_input and payment_type, and shows the payment choices allowed. It then unchecks every
     * choice and clears payState, orserveMoney, the temp group and courier ids, the fee field and
     * the chosen-name label.
     */
    private void setPeiSongId(Tuanduidata tuanduidata) {
        if (tuanduidata != null) {
            peisongqunList.clear();
            peisongQunMap.clear();
            peisongyuanList.clear();
            peisongYuanMap.clear();
            // These two come from UserFragement's static fields, not from tuanduidata.
            need_input = UserFragement.need_input;
            payment_type = UserFragement.payment_type;
            ArrayList<groupList> groupLists = tuanduidata.getGroup();
            if (groupLists != null && !groupLists.isEmpty()) {
                for (int i = 0; i < groupLists.size(); i++) {
                    groupList temp = groupLists.get(i);
                    if (temp != null) {
                        peisongqunList.add(temp.getGroup_name());
                        // If two groups share a name, both appear in the list, but the map keeps
                        // only the id of the later one. The courier map below works the same way.
                        peisongQunMap.put(temp.getGroup_name(), temp.getGroup_id());
                    }
                }
            }
            ArrayList<TuanduiCourierlist> courierlists = tuanduidata.getCourier();
            if (courierlists != null && !courierlists.isEmpty()) {
                for (int i = 0; i < courierlists.size(); i++) {
                    TuanduiCourierlist temp = courierlists.get(i);
                    if (temp != null) {
                        peisongYuanMap.put(temp.getUser_name(), temp.getUser_id());
                        peisongyuanList.add(temp.getUser_name());
                    }
                }
            }
            // "1" shows only shihou, "2" only reserve and "3" both; any other value leaves
            // visibility as it was. liji is never hidden here.
            switch (payment_type) {
                case "1":
                    shihouCheckedTextView.setVisibility(View.VISIBLE);
                    orserCheckedTextView.setVisibility(View.GONE);
                    break;
                case "2":
                    shihouCheckedTextView.setVisibility(View.GONE);
                    orserCheckedTextView.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    shihouCheckedTextView.setVisibility(View.VISIBLE);
                    orserCheckedTextView.setVisibility(View.VISIBLE);
                    break;
            }
            if (inserveExplain != null) {
                inserveExplain.setText("");
                // Typing is blocked until shihou or reserve is tapped while need_input is "1".
                inserveExplain.setFocusableInTouchMode(false);
            }
            shihouCheckedTextView.setChecked(false);
            orserCheckedTextView.setChecked(false);
            zhipaiCheckedTextView.setChecked(false);
            faqunCheckedTextView.setChecked(false);
            fatuanduiCheckedTextView.setChecked(false);
            payState = "";
            orserveMoney = 0;
            UserFragement.tempPeiSongYuanId = "";
            UserFragement.tempPeiSongQunId = "";
            if (nameTextView != null) {
                nameTextView.setText("");
            }
        }
    }

    /**
     * Rounds to two decimals by scaling by 100, for example 3.14159 gives 314 and so 3.14, and
     * 0.125 gives 12.5, rounded up to 13, and so 0.13.
     */
    public double formatDouble1(double d) {

        return (double) Math.round(d * 100) / 100;

    }

    /**
     * Order-operation popup for orderid. isallorder decides whether the all-orders list or the
     * open-orders list is updated after sending or cancelling.
     */
    public MyPopWindow(final Activity context, final View parent, final String orderid, final boolean isallorder, final AllorderInfo allorderInfo) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.caozuo_popwindow, null);// 窗口布局
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        // The popup is 8/9 of the display width, for example 960px on a 1080px display, and as
        // tall as its content.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w * 8 / 9);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // A background must be set for outside touches to dismiss the window on older Android
        // versions; colour 0 keeps it transparent.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);

        // 刷新状态
        this.update();
        // Dims the Activity window to 30% opacity while the popup is open; the dismiss listener
        // below restores full opacity.
        backgroundAlpha(context, 0.3f);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
        final CheckedTextView zhipai = (CheckedTextView) conentView.findViewById(R.id.caozuo_zhipai);
        final CheckedTextView faqun = (CheckedTextView) conentView.findViewById(R.id.caozuo_faqun);
        shihou = (CheckedTextView) conentView.findViewById(R.id.caozuo_shihou);
        liji = (CheckedTextView) conentView.findViewById(R.id.caozuo_liji);
        reserve = (CheckedTextView) conentView.findViewById(R.id.caozuo_reserve);
        final CheckedTextView fatuandui = (CheckedTextView) conentView.findViewById(R.id.caozuo_fatuandui);
        orserCheckedTextView = reserve;
        shihouCheckedTextView = shihou;
        zhipaiCheckedTextView = zhipai;
        faqunCheckedTextView = faqun;
        fatuanduiCheckedTextView = fatuandui;
        TextView feiyongTextView = (TextView) conentView.findViewById(R.id.caozuo_feiyong);
        final TextView zhidingTextView = (TextView) conentView.findViewById(R.id.caozuo_zhiding);
        Button send = (Button) conentView.findViewById(R.id.caozuo_send);
        Button chexiao = (Button) conentView.findViewById(R.id.caozuo_chexiao);
        inserveExplain = (EditText) conentView.findViewById(R.id.caozuo_reserveeplain);
        inserve = inserveExplain;

        // Keeps peiSongFei equal to the field's text, including text written by getDeliveryFee.
        inserveExplain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                peiSongFei = s.toString();
            }
        });
        // Must come after the payment views and inserveExplain are assigned, because checking the
        // first tab runs setPeiSongId, which uses them.
        initGroup(conentView, UserFragement.peisongtuanList, context);
        // Picker popups opened from here find this popup's label through these statics.
        instance = this;
        nameTextView = zhidingTextView;
        // zhipai opens the courier picker built from the current peisongyuanList. isfeiyong is
        // false, so the picker registers no dismiss listener and the dimming stays until this
        // popup closes.
        zhipai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                faqun.setChecked(false);
                zhipai.setChecked(true);
                fatuandui.setChecked(false);
                MyPopWindow myPopWindow = new MyPopWindow(context, peisongyuanList, true, false, false);
                myPopWindow.showPopWindow(parent);
            }
        });
        // faqun opens the group picker built from the current peisongqunList.
        faqun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                zhipai.setChecked(false);
                faqun.setChecked(true);
                fatuandui.setChecked(false);
                MyPopWindow myPopWindow = new MyPopWindow(context, peisongqunList, false, false, false);
                myPopWindow.showPopWindow(parent);
            }
        });
        // fatuandui clears the label and both temp ids, so dealTpOrder sends "" for group_id and
        // courier_id.
        fatuandui.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                zhipai.setChecked(false);
                faqun.setChecked(false);
                fatuandui.setChecked(true);
                zhidingTextView.setText("");
                UserFragement.tempPeiSongQunId = "";
                UserFragement.tempPeiSongYuanId = "";

            }
        });

        // Opens a fee popup; when it closes, its amount is quoted, or "0" when it closed without
        // one, which asks for the rule fee.
        feiyongTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyPopWindow myPopWindow = new MyPopWindow(context, false);
                // This replaces any dismiss listener of the child; with isquxiao false, the child
                // sets none of its own.
                myPopWindow.setOnDismissListener(() -> getDeliveryFee(orderid, myPopWindow.peiSongFei == null ? "0" : myPopWindow.peiSongFei));
                myPopWindow.showPopWindow(parent);
            }
        });
        // shihou sets payState "2". With need_input "0" it fetches the rule fee at once. With "1"
        // it clears the field and enables typing for a manual fee. Other values only set payState.
        shihou.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reserve.setChecked(false);
                liji.setChecked(false);
                shihou.setChecked(true);
                payState = "2";
                switch (need_input) {
                    case "0":
                        getDeliveryFee(orderid, "0");
                        break;
                    case "1":
                        inserveExplain.setText("");
                        inserveExplain.setFocusableInTouchMode(true);
                        CommonUtils.toast("请手动输入配送费");
                        break;
                }

            }
        });
        // liji sets payState "1" and, unlike shihou and reserve, opens the fee popup whatever
        // need_input is.
        liji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shihou.setChecked(false);
                reserve.setChecked(false);
                liji.setChecked(true);
                payState = "1";
                // liji opens the preset fee popup. The fee chosen there, or the rule's fee when
                // none is chosen, is quoted by calcTpFee for the order_key.
                MyPopWindow myPopWindow = new MyPopWindow(context, false);
                myPopWindow.setOnDismissListener(() -> getDeliveryFee(orderid, myPopWindow.peiSongFei == null ? "0" : myPopWindow.peiSongFei));
                myPopWindow.showPopWindow(parent);
            }
        });
        // reserve sets payState "3" and otherwise behaves like shihou.
        reserve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shihou.setChecked(false);
                liji.setChecked(false);
                reserve.setChecked(true);
                payState = "3";
                switch (need_input) {
                    case "0":
                        getDeliveryFee(orderid, "0");
                        break;
                    case "1":
                        inserveExplain.setText("");
                        inserveExplain.setFocusableInTouchMode(true);
                        CommonUtils.toast("请手动输入配送费");
                        break;
                }
            }
        });
        // When need_input is "1", the typed fee is first checked by calcTpFee to obtain a fresh
        // order_key, and only a code 200 reply goes on to dealTpOrder. Otherwise dealTpOrder runs
        // at once with whatever order_key an earlier getDeliveryFee left, which may be "".
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (need_input.equals("1")) {
                    String tempContent = inserveExplain.getText().toString().trim();
                    // A blank or whitespace-only fee stops here without any request.
                    if (TextUtils.isEmpty(tempContent)) {
                        CommonUtils.toast("请输入配送费");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", orderid);
                    params.put("pay_fee", tempContent);
                    // The request is grouped under the MainOldActivity class tag in OkHttpUtils.
                    OkHttpUtils.get().url("https://www.backend.example/merchant/calc/calcTpFee").headers(CommonUtils.getHeader()).params(params).tag(MainOldActivity.class).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            CommonUtils.toast("验证配送费失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                // Any code other than 200 shows the server's message, and nothing
                                // is sent.
                                if (jsonObject.getIntValue("code") == 200) {
                                    JSONObject datajson = JSON.parseObject(jsonObject.getString("data"));
                                    order_key = datajson.getString("order_key");
                                    dealTpOrder(orderid, isallorder);
                                } else {
                                    CommonUtils.toast(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                CommonUtils.toast("验证配送费失败");
                            }
                        }
                    });
                } else {
                    dealTpOrder(orderid, isallorder);
                }

            }
        });
        // Asks the server to set this order's status to 7, then on a code 200 reply updates the
        // list and closes the popup.
        chexiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the blocking POST off the UI thread. Looper.prepare lets the Toast in the
                // non-200 branch be shown from this thread, and Looper.loop then processes its
                // messages until the looper quits 4 s later.
                new Thread(() -> {
                    Looper.prepare();
                    // Without a network connection no request is made and no message is shown, but
                    // the looper still runs for 4 s.
                    if (HttpGetUtils.isOpenNetwork(context)) {
                        String result = HttpGetUtils.getURLResponsePost("https://www.backend.example/Api/Order/updateOrder", "order_id=" + orderid + "&status=7" + "&file=1");
                        try {
                            org.json.JSONObject object = new org.json.JSONObject(result);
                            if (object != null) {
                                int code = object.getInt("code");
                                if (code == 200) {
                                    // Fragment updates and dismiss touch views, so they are posted
                                    // to the UI thread.
                                    context.runOnUiThread(() -> {
                                        Toast.makeText(context, "订单撤销成功", Toast.LENGTH_SHORT).show();
                                        // The all-orders list removes the item, and the
                                        // open-orders list is refreshed instead.
                                        if (isallorder) {
                                            AllorderFragement.deleteItem();
                                        } else {
                                            OpenorderFragement.shuaxin();
                                        }
                                        dismiss();
                                    });
                                } else {
                                    String message = object.getString("message");
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "订单撤销失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Without this quit, Looper.loop would never return and the thread would stay
                    // alive.
                    new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                    Looper.loop();
                }).start();
            }
        });
    }

    /**
     * Name picker popup, a square 4/5 of the display width on each side, for example 864x864px on
     * a 1080px display. peisongY picks the courier layout and grid, otherwise the group ones;
     * isAddorder is passed on to UserFragement.setPeisongyuan.
     */
    @SuppressWarnings("deprecation")
    public MyPopWindow(final Activity context, ArrayList<String> peisongname, boolean peisongY, boolean isfeiyong, boolean isAddorder) {
        if (peisongY) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.peisongyuan_popwindow, null);// 窗口布局
            int h = context.getWindowManager().getDefaultDisplay().getHeight();
            int w = context.getWindowManager().getDefaultDisplay().getWidth();
            // 设置弹出窗体的View
            this.setContentView(conentView);
            // 设置弹出窗体的宽
            this.setWidth(w * 4 / 5);
            // 设置弹出窗体的高
            this.setHeight(w * 4 / 5);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            this.setOutsideTouchable(true);

            // 刷新状态
            this.update();
            backgroundAlpha(context, 0.3f);
            // true makes picked names be recorded as courier choices, type 1 in setPeisongyuan.
            GridviewAdapter adapter = new GridviewAdapter(peisongname, context.getBaseContext(), true, isAddorder);
            GridView gridView = (GridView) conentView.findViewById(R.id.peisongyuan_gridview);
            gridView.setAdapter(adapter);
            // Only when isfeiyong is set does closing the picker restore full opacity; otherwise
            // the opener's own dismiss does it.
            if (isfeiyong) {
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);

                    }
                });
            }
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.peisongtuan_popwindow, null);// 窗口布局
            int h = context.getWindowManager().getDefaultDisplay().getHeight();
            int w = context.getWindowManager().getDefaultDisplay().getWidth();
            // 设置弹出窗体的View
            this.setContentView(conentView);
            // 设置弹出窗体的宽
            this.setWidth(w * 4 / 5);
            // 设置弹出窗体的高
            this.setHeight(w * 4 / 5);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0));
            this.setOutsideTouchable(true);

            // 刷新状态
            this.update();
            backgroundAlpha(context, 0.3f);
            // false makes picked names be recorded as group choices, type 2 in setPeisongyuan.
            GridviewAdapter adapter = new GridviewAdapter(peisongname, context.getBaseContext(), false, isAddorder);
            GridView gridView = (GridView) conentView.findViewById(R.id.peisongtuan_gridview);
            gridView.setAdapter(adapter);
            if (isfeiyong) {
                setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);

                    }
                });
            }
        }

    }

    /**
     * Fee popup offering ten preset amounts and a manual field; isquxiao registers the opacity
     * restore on dismiss. It has the same square 4/5-width size as the picker.
     */
    public MyPopWindow(final Activity context, boolean isquxiao) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.activity_mypopwindow, null);// 窗口布局
        // Private preferences file "runfast", where the chosen fee is stored under "qian".
        msPreferences = context.getSharedPreferences("runfast", Context.MODE_PRIVATE);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w * 4 / 5);
        // 设置弹出窗体的高
        this.setHeight(w * 4 / 5);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);

        // 刷新状态
        this.update();
        backgroundAlpha(context, 0.3f);
        EditText editText = (EditText) conentView.findViewById(R.id.pop_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // For example "7.8" gives 7.8, while "", "abc" or "0" give 0, which the
                    // confirm button treats as not filled.
                    feiyong = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    // 空或无效输入视为未填写
                    feiyong = 0;
                }
            }
        });
        TextView textView = (TextView) conentView.findViewById(R.id.pop_shoudong);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no amount, a toast is shown and the popup stays open.
                if (feiyong != 0) {
                    // String concatenation of a double always shows a decimal part, for example
                    // 7.8 gives "7.8" and 8 gives "8.0".
                    peiSongFei = feiyong + "";
                    // Stores the fee as typed, for example 7.8, as the second watcher below does.
                    msPreferences.edit().putFloat("qian", (float) feiyong).commit();
                    feiyong = 0;
                    dismiss();
                } else {
                    Toast.makeText(context, "请填写金额", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each preset button is handled by onClick(View) of this popup.
        conentView.findViewById(R.id.pop_1).setOnClickListener(this);
        conentView.findViewById(R.id.pop_2).setOnClickListener(this);
        conentView.findViewById(R.id.pop_3).setOnClickListener(this);
        conentView.findViewById(R.id.pop_4).setOnClickListener(this);
        conentView.findViewById(R.id.pop_5).setOnClickListener(this);
        conentView.findViewById(R.id.pop_6).setOnClickListener(this);
        conentView.findViewById(R.id.pop_7).setOnClickListener(this);
        conentView.findViewById(R.id.pop_8).setOnClickListener(this);
        conentView.findViewById(R.id.pop_9).setOnClickListener(this);
        conentView.findViewById(R.id.pop_10).setOnClickListener(this);
        ((EditText) conentView.findViewById(R.id.pop_edittext)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    msPreferences.edit().putFloat("qian", Float.parseFloat(s.toString())).commit();
                } catch (NumberFormatException e) {
                    // 空或无效输入不保存
                }
            }
        });
        if (isquxiao) {
            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpha(context, 1f);

                }
            });
        }

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopWindow(View parent) {
        // Toggles the popup: it is shown centred on parent's window, or dismissed if already
        // showing.
        if (!this.isShowing()) {
            // 居中显示popupwindow
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole Activity window, for example 0.3f makes it 30% opaque,
        // and adds FLAG_DIM_BEHIND. Callers pass 1f on dismiss to undo it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Maps pop_N to the amount N, for example pop_3 gives peiSongFei "3.0", and stores it under
     * "qian". Dismissing then fires the opener's listener, which quotes that fee; an unknown id
     * would give 0.
     */
    @Override
    public void onClick(View v) {
        double pay = 0;
        switch (v.getId()) {
            case R.id.pop_1:
                pay = 1;
                break;
            case R.id.pop_2:
                pay = 2;
                break;
            case R.id.pop_3:
                pay = 3;
                break;
            case R.id.pop_4:
                pay = 4;
                break;
            case R.id.pop_5:
                pay = 5;
                break;
            case R.id.pop_6:
                pay = 6;
                break;
            case R.id.pop_7:
                pay = 7;
                break;
            case R.id.pop_8:
                pay = 8;
                break;
            case R.id.pop_9:
                pay = 9;
                break;
            case R.id.pop_10:
                pay = 10;
                break;
        }
        peiSongFei = pay + "";
        msPreferences.edit().putFloat("qian", (float) pay).commit();
        dismiss();
    }


    /**
     * Adapter that shows one button per name. A tap puts the name into the label of the operation
     * popup and of ResendPopwindow when each exists, records the choice in UserFragement and
     * closes the picker.
     */
    public class GridviewAdapter extends BaseAdapter {
        private ArrayList<String> peisongyuanStrings;
        private Context mcontext;
        private boolean ispeisongY;
        private boolean isAddOrder;

        public GridviewAdapter(ArrayList<String> peisongyuanStrings, Context mcontext, boolean ispeisongY, boolean isAddOrder) {
            this.peisongyuanStrings = peisongyuanStrings;
            this.mcontext = mcontext;
            this.ispeisongY = ispeisongY;
            this.isAddOrder = isAddOrder;
        }

        @Override
        public int getCount() {
            return peisongyuanStrings.size();
        }

        @Override
        public Object getItem(int i) {
            return peisongyuanStrings.get(i);

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new item view is inflated for every position.
            view = LayoutInflater.from(mcontext).inflate(R.layout.peisongitem, null);
            Button button = (Button) view.findViewById(R.id.peisong_button);
            button.setText(peisongyuanStrings.get(i));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (instance != null) {
                        MyPopWindow.settext(peisongyuanStrings.get(i));
                    }
                    if (ResendPopwindow.instance != null) {
                        ResendPopwindow.settext(peisongyuanStrings.get(i));
                    }
                    // ispeisongY chooses type 1 for a courier and 2 for a group.
                    UserFragement.setPeisongyuan(peisongyuanStrings.get(i), ispeisongY ? 1 : 2, true, isAddOrder);
                    // MyPopWindow.this is the picker popup that owns this adapter, not the
                    // operation popup.
                    MyPopWindow.this.dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Writes into the label of the latest operation popup, if one exists; text + "" turns a null
     * name into "null".
     */
    public static void settext(String text) {
        if (nameTextView != null) {
            nameTextView.setText(text + "");
        }
    }

    /**
     * Asks calcTpFee for the fee and order_key, payFee being the chosen fee or "0" for the rule's.
     * The returned fee is written into the fee field. On any failure all payment choices are
     * cleared, so send cannot go ahead with a stale payState.
     */
    private void getDeliveryFee(String orderId, final String payFee) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_fee", payFee);
        // Same endpoint that send uses to check a typed fee; here payFee may be "0" for the rule
        // fee.
        OkHttpUtils.get().url("https://www.backend.example/merchant/calc/calcTpFee").headers(CommonUtils.getHeader()).params(params).tag(MainOldActivity.class).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the same reset as for a bad reply runs: choices unchecked,
                // payState cleared, the field emptied and locked.
                CommonUtils.toast("获取配送费失败");
                shihou.setChecked(false);
                liji.setChecked(false);
                reserve.setChecked(false);
                payState = "";
                inserveExplain.setText("");
                inserveExplain.setFocusableInTouchMode(false);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONObject jsonObject1 = JSON.parseObject(jsonObject.getString("data"));
                        // The returned pay_fee is shown in the field, and the field's watcher sets
                        // peiSongFei to it again.
                        peiSongFei = jsonObject1.getString("pay_fee");
                        inserveExplain.setText(peiSongFei);
                        order_key = jsonObject1.getString("order_key");
                    } else {
                        shihou.setChecked(false);
                        liji.setChecked(false);
                        reserve.setChecked(false);
                        payState = "";
                        inserveExplain.setText("");
                        inserveExplain.setFocusableInTouchMode(false);
                        CommonUtils.toast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shihou.setChecked(false);
                    liji.setChecked(false);
                    reserve.setChecked(false);
                    payState = "";
                    inserveExplain.setText("");
                    inserveExplain.setFocusableInTouchMode(false);
                    CommonUtils.toast("获取配送费失败");
                }
            }
        });
    }

    /**
     * Places the order with the current payState, order_key, team tab and the temp group and courier ids.
     * Values that were not chosen go as "". Only code 200 removes the order from its list and
     * closes the popup.
     */
    private void dealTpOrder(final String orderId, final boolean isAllOrder) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_type", payState);
        params.put("order_key", order_key);
        params.put("group_id", UserFragement.tempPeiSongQunId);
        params.put("courier_id", UserFragement.tempPeiSongYuanId);
        // tuanduiid keeps its initial value when no team tab was ever checked.
        params.put("team_id", tuanduiid);
        OkHttpUtils.post().url("https://www.backend.example/merchant/order/dealTpOrder").headers(CommonUtils.getHeader()).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("下单失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 200) {
                        CommonUtils.toast("下单成功");
                        if (isAllOrder) {
                            // Only the all-orders path also clears peiSongFei before removing the
                            // item.
                            peiSongFei = "";
                            AllorderFragement.deleteItem();
                        } else {
                            OpenorderFragement.deleteItem();
                        }
                        // Closing the operation popup runs its dismiss listener, which restores
                        // full window opacity.
                        dismiss();
                    } else {
                        CommonUtils.toast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged; no toast is shown and the
                    // popup stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
