/*
 * Shows the merchant's delivery teams and keeps the team data and current dispatch target in
 * static fields that outlive the fragment. onCreateView reads saved settings, binds the printer
 * service and starts getTeams. When the response arrives, setTeams fills the static maps, rebuilds
 * the team grid and selects the first team through chooseTeam. chooseTeam fills the courier and
 * group lists for one team and resets the target to the whole team; the buttons and setPeisongyuan
 * change the target later. onDestroyView unbinds the printer and clears the static views, so
 * static methods that touch views only work while the view exists.
 */
package com.evsatro.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatro.constant.UrlConstants;
import com.evsatro.helperinfo.Tuanduidata;
import com.evsatro.helperinfo.TuanduiCourierlist;
import com.evsatro.helperinfo.groupList;
import com.evsatro.myview.MyPopWindow;
import com.evsatro.myview.SubTitleGridView;
import com.evsatro.runfast.MainOldActivity;
import com.evsatro.runfast.PeiZhiActivity;
import com.evsatro.runfast.R;
import com.evsatro.updatehelper.HttpGetUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.sellevik.activities.NeErweimaActivity;
import com.sellevik.utils.CommonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "User" tab: the merchant's teams with their groups and couriers, the courier or group chosen to
 * dispatch to, nearby teams and the print and field settings. The lists and maps below are shared
 * with MyPopWindow and ResendPopwindow.
 */
public class UserFragement extends Fragment implements View.OnClickListener {

    /**
     * Team names, team name to team id, and team id to its groups and couriers.
     */
    public static ArrayList<String> peisongtuanList = new ArrayList<>();
    /**
     * This map is keyed by team name, so two teams with the same name keep only the later id,
     * while the list still holds both names.
     */
    public static HashMap<String, String> peisongTuanMap = new HashMap<>();
    public static HashMap<String, Tuanduidata> tuanduiMap = new HashMap<>();
    /**
     * Couriers and groups of the chosen team, names listed and mapped to their ids.
     */
    public static ArrayList<String> peisongyuanList = new ArrayList<>();
    public static ArrayList<String> peisongqunList = new ArrayList<>();
    /**
     * These maps are keyed by name, so for duplicate courier or group names the map keeps the last
     * id read.
     */
    public static HashMap<String, String> peisongYuanMap = new HashMap<>();
    public static HashMap<String, String> peisongQunMap = new HashMap<>();
    /**
     * "1" pay after, "2" stored value, "3" both; need_input "1" when the fee is typed by hand.
     */
    public static String payment_type = "";
    /**
     * This value defaults to "0" here and also when the server response omits need_input.
     */
    public static String need_input = "0";
    /**
     * The courier or group an order goes to; both "" send it to the whole team.
     */
    public static String tempPeiSongYuanId = "";
    public static String tempPeiSongQunId = "";
    public static TextView nameTextView;
    public static Button erweima_button;
    public static GpService mGpService;
    /**
     * True until the nearby-teams guide has been shown once.
     */
    public static boolean isNewUser = true;
    /**
     * The field is static so the static setPeisongyuan can update it. It is null before
     * onCreateView and after onDestroyView, and setPeisongyuan checks for that.
     */
    private static TextView chosenTextView;

    /**
     * PEIZHI is the request code for PeiZhiActivity and also the result code that onActivityResult
     * checks before reloading the settings.
     */
    public static final int PEIZHI = 1002;
    private Activity mContext;
    private LinearLayout teamLayout;
    private TextView teamTextView;
    private TextView settingTextView;
    private String teamName = "";
    private ServiceConnection printerConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_user_old, container, false);
        nameTextView = (TextView) view.findViewById(R.id.user_name);
        erweima_button = (Button) view.findViewById(R.id.user_erweima);
        erweima_button.setOnClickListener(this);
        view.findViewById(R.id.user_peizhi).setOnClickListener(this);
        view.findViewById(R.id.user_zhipai).setOnClickListener(this);
        view.findViewById(R.id.user_faqun).setOnClickListener(this);
        view.findViewById(R.id.user_fatuandui).setOnClickListener(this);
        teamLayout = (LinearLayout) view.findViewById(R.id.user_teams);
        teamTextView = (TextView) view.findViewById(R.id.user_team_name);
        chosenTextView = (TextView) view.findViewById(R.id.user_chosen);
        settingTextView = (TextView) view.findViewById(R.id.user_setting);
        // The flag is read from the "runfast" preferences each time the view is created, and a
        // missing key counts as a new user.
        isNewUser = mContext.getSharedPreferences("runfast", Context.MODE_PRIVATE).getBoolean("isnewuser", true);
        showSetting();
        bindPrinter();
        // getTeams is asynchronous, so until its response arrives the grid is empty and the static
        // lists still hold whatever an earlier load left in them.
        getTeams();
        return view;
    }

    public static void setName(String name) {
        // The view must exist here, because nameTextView is null before onCreateView and after
        // onDestroyView.
        nameTextView.setText(name);
    }

    /**
     * Chooses the courier (type 1) or group (type 2) of that name from the chosen team's maps. The
     * two flags are the grid popup's (picked in a popup, for an added order); the choice is the same.
     */
    public static void setPeisongyuan(String name, int type, boolean fromPop, boolean isAddOrder) {
        if (type == 1) {
            // A name missing from the map yields an empty id. With the other id also cleared, that
            // means the whole team, even though the label shows the name.
            tempPeiSongYuanId = peisongYuanMap.containsKey(name) ? peisongYuanMap.get(name) : "";
            // Only one of the two ids is set at a time, so a courier choice replaces a group
            // choice and the reverse.
            tempPeiSongQunId = "";
        } else {
            tempPeiSongQunId = peisongQunMap.containsKey(name) ? peisongQunMap.get(name) : "";
            tempPeiSongYuanId = "";
        }
        if (chosenTextView != null) {
            chosenTextView.setText((type == 1 ? "配送员：" : "配送群：") + name);
        }
    }

    /**
     * Loads the merchant's teams with their groups and couriers.
     */
    private void getTeams() {
        // Without a network nothing is requested, and the static team data stays as it was.
        if (!HttpGetUtils.isOpenNetwork(mContext)) {
            CommonUtils.toast("没有网络连接，请连接网络");
            return;
        }
        OkHttpUtils.get().url(UrlConstants.BASE_URL_WITHOUT_API + "/Api/Merchant/getTeams")
                .headers(CommonUtils.getHeader()).tag(MainOldActivity.class).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonUtils.toast("获取团队失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any code other than 200 shows the server's message and leaves the old team
                    // data in place.
                    if (jsonObject.getInt("code") != 200) {
                        CommonUtils.toast(jsonObject.optString("message"));
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    payment_type = data.optString("payment_type");
                    need_input = data.optString("need_input", "0");
                    // A missing "list" throws JSONException before setTeams runs, so the catch
                    // below reports a failure and the old data is untouched.
                    setTeams(data.getJSONArray("list"));
                } catch (JSONException e) {
                    CommonUtils.toast("获取团队失败");
                }
            }
        });
    }

    /**
     * Rebuilds all shared team data from the server list. Everything is cleared first so data from
     * an earlier load or team never mixes in. Each team then adds its name, its id and its parsed
     * Tuanduidata, and the grid is rebuilt with one cell per team.
     */
    private void setTeams(JSONArray list) throws JSONException {
        peisongtuanList.clear();
        peisongTuanMap.clear();
        tuanduiMap.clear();
        peisongyuanList.clear();
        peisongYuanMap.clear();
        peisongqunList.clear();
        peisongQunMap.clear();
        tempPeiSongYuanId = "";
        tempPeiSongQunId = "";
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < list.length(); i++) {
            JSONObject team = list.getJSONObject(i);
            String name = team.optString("team_name");
            peisongtuanList.add(name);
            peisongTuanMap.put(name, team.optString("team_id"));
            // Gson parses the whole team object, but only its group and courier arrays are read
            // later.
            tuanduiMap.put(team.optString("team_id"), gson.fromJson(team.toString(), Tuanduidata.class));
            HashMap<String, String> item = new HashMap<>();
            item.put("ItemText", name);
            items.add(item);
        }
        // The old grid is removed so that a reload does not stack a second grid.
        teamLayout.removeAllViews();
        // The 90 dp cell width is converted to pixels: at density 2.0 it is 180 px, and at density
        // 1.5 it is 135 px.
        SubTitleGridView gridView = new SubTitleGridView(mContext, (int) (90 * getResources().getDisplayMetrics().density), items);
        gridView.setOnSubTitleSwitchListener(new SubTitleGridView.OnSubTitleSwitchListener() {
            @Override
            public void onSubTitleSwitchListener(int index, int total) {
                chooseTeam(index);
            }
        });
        teamLayout.addView(gridView);
        if (peisongtuanList.isEmpty()) {
            teamTextView.setText("暂无合作团队");
        } else {
            // The first team is selected so the courier and group lists are filled as soon as the
            // teams load.
            chooseTeam(0);
        }
    }

    /**
     * Fills the shared courier and group lists from the team at index and clears the choice.
     */
    private void chooseTeam(int index) {
        String name = peisongtuanList.get(index);
        // The lookup goes from name to id to data, so two teams with the same name both resolve to
        // the later team's data.
        Tuanduidata tuanduidata = tuanduiMap.get(peisongTuanMap.get(name));
        peisongyuanList.clear();
        peisongYuanMap.clear();
        peisongqunList.clear();
        peisongQunMap.clear();
        // Gson leaves a missing array null, so each array is checked before its loop.
        if (tuanduidata.getCourier() != null) {
            for (TuanduiCourierlist courier : tuanduidata.getCourier()) {
                peisongyuanList.add(courier.getUser_name());
                peisongYuanMap.put(courier.getUser_name(), courier.getUser_id());
            }
        }
        if (tuanduidata.getGroup() != null) {
            for (groupList group : tuanduidata.getGroup()) {
                peisongqunList.add(group.getGroup_name());
                peisongQunMap.put(group.getGroup_name(), group.getGroup_id());
            }
        }
        teamName = name;
        // For example, team "A" with 3 couriers and 2 groups shows "团队：A（3名配送员，2个配送群）".
        teamTextView.setText("团队：" + name + "（" + peisongyuanList.size() + "名配送员，" + peisongqunList.size() + "个配送群）");
        // Switching teams clears the choice, because the old ids belong to another team.
        tempPeiSongYuanId = "";
        tempPeiSongQunId = "";
        chosenTextView.setText("发团队：" + name);
    }

    /**
     * Shows the fields and print options saved by PeiZhiActivity.
     */
    private void showSetting() {
        SharedPreferences sp = mContext.getSharedPreferences("runfast", Context.MODE_PRIVATE);
        // With the defaults and an empty orderstring, the text becomes "客户姓名:@客户电话:@客户地址:@客户坐标:@".
        // Removing ":" gives "客户姓名@客户电话@客户地址@客户坐标@", and below each "@" becomes a space and the
        // trailing one is trimmed.
        String fields = (sp.getString("userstring", "客户姓名:@客户电话:@客户地址:@客户坐标:") + "@"
                + sp.getString("orderstring", "")).replace(":", "").replace("@@", "@");
        // When a key was never saved, pictures show "是", synchronous printing shows "否", and the
        // print kind shows 票据 rather than 标签.
        settingTextView.setText("录入：" + fields.replace("@", " ").trim()
                + "\n添加图片：" + (sp.getBoolean("tianjia", true) ? "是" : "否")
                + "\n同步打印：" + (sp.getBoolean("tongbu", false) ? "是" : "否")
                + "，" + (sp.getBoolean("piaoju", true) ? "票据" : "标签"));
    }

    private void bindPrinter() {
        printerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service is static, so it outlives the view. It is null until connected and
                // again after a disconnect or onDestroyView, so callers must check it.
                mGpService = GpService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mGpService = null;
            }
        };
        // BIND_AUTO_CREATE starts the print service if it is not running. This binding is released
        // in onDestroyView.
        mContext.bindService(new Intent(mContext, GpPrintService.class), printerConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_erweima:
                startActivity(new Intent(mContext, NeErweimaActivity.class));
                break;
            case R.id.user_peizhi:
                startActivityForResult(new Intent(mContext, PeiZhiActivity.class), PEIZHI);
                break;
            // The grid popups restore the dimmed window when they close.
            case R.id.user_zhipai:
                // The popup receives the shared list object itself, which chooseTeam clears and
                // refills on each team switch.
                new MyPopWindow(mContext, peisongyuanList, true, true, false).showPopWindow(v);
                break;
            case R.id.user_faqun:
                new MyPopWindow(mContext, peisongqunList, false, true, false).showPopWindow(v);
                break;
            case R.id.user_fatuandui:
                // Both ids empty sends the order to the whole current team.
                tempPeiSongYuanId = "";
                tempPeiSongQunId = "";
                chosenTextView.setText("发团队：" + teamName);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings text is reloaded only when the returned result code equals PEIZHI.
        if (resultCode == PEIZHI) {
            showSetting();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with bindService in onCreateView, so each view creation binds once and each
        // destruction unbinds once.
        mContext.unbindService(printerConnection);
        mGpService = null;
        // The static views are cleared so they do not hold the destroyed view. After this, setName
        // cannot run, and setPeisongyuan skips updating the label.
        nameTextView = null;
        erweima_button = null;
        chosenTextView = null;
    }
}
