/*
 * Shows an address book in a pull-to-refresh list, browsed one department at a time, with a search
 * box that switches the same list to keyword results. init binds the views, registers a broadcast
 * receiver and sends the first request for the root department. After that, the receiver opens a
 * child department, the back button goes up one level, the search box starts a search, and pulling
 * up fetches the next page of whichever mode flag marks as active. Each of these builds a new
 * params object and then calls getData or getSelectData, whose handlers append parsed rows to
 * addressBooks and notify the adapter. department_record and department_record_name form a
 * parallel stack of visited departments, seeded with a root entry.
 */
package cn.talletec.attendance.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.AddressBookDepartFragmentBaseAdapter;
import cn.talletec.attendance.bean.AddressBook;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 按部门显示的通讯录
 * 
 */
public class DepartmentFragment extends Fragment {

    /**
     * Root department id. It is sent as department_id for the top level and is the bottom entry of
     * the department stack.
     */
    private static final String DEFAULT_DEP_ID = "0";
    /**
     * Created in init. onDestroyView cancels every request still pending on it.
     */
    private AsyncHttpClient httpClient;
    /**
     * Every request path replaces this with a fresh instance before sending. getSelectData
     * compares the instance it sent against this field to drop outdated replies.
     */
    private RequestParams params;
    /** 0表示发送通讯录请求，1表示模糊搜索 */
    private String flag = "0";
    private PullToRefreshListView pullListView;
    /**
     * Shared rows behind the adapter. It is cleared whenever the mode or department changes, and
     * both response handlers append to it before calling notifyDataSetChanged.
     */
    private LinkedList<AddressBook> addressBooks;
    /** 记录页数 */
    private int page = 1;
    /**
     * Page counter for search results, kept apart from page. It is advanced on pull-up while flag
     * is "1" and reset to 1 by a new search, a back tap or a broadcast.
     */
    private int selectPage = 1;
    private IntentFilter intentFilter;
    private MyBroadcastRecriver myBroadcastRecriver;
    /**
     * Scratch reference, reassigned to a new object for each parsed row.
     */
    private AddressBook addressBook;
    /**
     * Department currently shown. Pull-up reads it to request that department's next page.
     */
    private String department_id = DEFAULT_DEP_ID;
    private AddressBookDepartFragmentBaseAdapter adapter;
    /**
     * Stack of visited department ids. Pushes in the receiver and pops on back are paired with
     * department_record_name, so both lists keep the same length.
     */
    private List<String> department_record;
    private List<String> department_record_name;
    private ImageView back;
    private TextView tvHeadDepartmentName;
    private LinearLayout ll_Head;
    private ImageView ivDepSearchClassMat;
    private EditText etDepSearch;

    /**
     * 每次头条点击模糊搜索后，当再此打开该界面时，输入框仍存在上次搜索结果
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the text fires afterTextChanged; the focus check in the watcher decides whether
        // that leads to a search request.
        etDepSearch.setText(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.departmentfragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // init must run before the listeners below, because they use the views and lists it
        // assigns.
        super.onViewCreated(view, savedInstanceState);

        // 控件的初始化
        init(view);

        // 通讯录模糊查询
        etDepSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // 判断是经行通讯的回调还是搜索的回调，确定是否清除之前的数据
                // 此处判断的目的是防止扫描搜索框空字符串的回调，此时应不作响应。
                if (etDepSearch.isFocused()) {
                    // 发送搜索请求，此时那么部门应还原
                    ll_Head.setVisibility(LinearLayout.GONE);
                    // 置位
                    flag = "1";
                    // A new search always starts from page 1 with an emptied list, so results from
                    // the previous mode or query are not mixed in.
                    page = 1;
                    selectPage = 1;
                    addressBooks.clear();
                    adapter.notifyDataSetChanged();
                    // Replacing params makes any earlier search still in flight fail the sent !=
                    // params check in getSelectData, so its reply is dropped.
                    params = new RequestParams();
                    params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
                    params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
                    // The condition is the current box text and may be an empty string, which is
                    // still sent as a search.
                    params.add("condition", etDepSearch.getText().toString());
                    params.add("page", String.valueOf(selectPage));

                    getSelectData();
                }
            }

        });

        // 为back添加监听事件
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A back tap always returns to department mode, even if a search was showing.
                flag = "0";
                page = 1;
                selectPage = 1;
                addressBooks.clear();
                adapter.notifyDataSetChanged();
                params = new RequestParams();
                params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
                params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
                params.add("page", String.valueOf(page));
                // Pops the current department from both stacks. At least two entries are needed:
                // with only the root left, the lists become empty and the get below throws
                // IndexOutOfBoundsException. Example: [0, 5] with names ["", "Sales"] becomes [0]
                // and [""].
                department_record.remove(department_record.size() - 1);
                department_record_name.remove(department_record_name.size() - 1);

                // 如果状态依次为0,""，则不显示父部门名称
                if (department_record.get(department_record.size() - 1).equals(DEFAULT_DEP_ID)
                        && department_record_name.get(department_record.size() - 1).equals("")) {
                    department_id = DEFAULT_DEP_ID;
                    params.add("department_id", DEFAULT_DEP_ID);
                    ll_Head.setVisibility(LinearLayout.GONE);

                } else {
                    department_id = department_record.get(department_record.size() - 1);
                    params.add("department_id", department_id);
                    tvHeadDepartmentName.setText(department_record_name.get(department_record_name.size() - 1));
                }
                // Reloads page 1 of the department now on top of the stack.
                getData();

            }
        });

        // 上拉下拉监听事件
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Date-and-time text for the last-updated label, abbreviated per DateUtils flags.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // flag picks both the endpoint and the page counter to advance.
                if (DepartmentFragment.this.flag.equals("0")) {
                    params = new RequestParams();
                    // Advanced before the params are built. After the first load of page 1, the
                    // first pull asks for page 2.
                    page++;
                    params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
                    params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
                    // Both branches send the same value, department_id.
                    if (department_id.equals(DEFAULT_DEP_ID)) {
                        params.add("department_id", DEFAULT_DEP_ID);
                    } else {
                        params.add("department_id", department_id);
                    }
                    params.add("page", String.valueOf(page));
                    getData();
                } else {
                    // 即表明当前是模糊查询
                    params = new RequestParams();
                    selectPage++;
                    params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
                    params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
                    params.add("page", String.valueOf(selectPage));
                    params.add("condition", etDepSearch.getText().toString());

                    getSelectData();
                }
            }
        });
        // Pulling is allowed only from the end of the list, so the refresh listener always means
        // "load the next page".
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 改变刷新提示语
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
        // The adapter is created on the next line from addressBooks and department_record, the
        // lists the handlers and navigation code change.
        pullListView.getRefreshableView().setAdapter(adapter);
        adapter = new AddressBookDepartFragmentBaseAdapter(getActivity(), addressBooks, department_record);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 广播的注销（每次创建界面时注册），并不再接收未完成请求的回调
        getActivity().unregisterReceiver(myBroadcastRecriver);
        // true allows requests already running to be interrupted, so their handlers do not touch
        // views that have been destroyed.
        httpClient.cancelAllRequests(true);
    }

    /**
     * 通用列表搜索的网络请求
     */
    protected void getSelectData() {
        // The exact params object this search was sent with, compared by reference in onSuccess.
        // Example: typing "a" then "ab" sends two requests; if the "a" reply arrives last, sent no
        // longer equals params and it is ignored.
        final RequestParams sent = params;
        // 数据请求
        httpClient.get(Constants.URL + "Addresslist/getaddressbycondition", params,
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (sent != params) { // 已有更新的搜索或列表，丢弃此旧结果
                    return;
                }
                try {
                    if (response.getString("status").equals("ok")) {
                        // 获取当前token下状态返回的数据
                        if (response.getJSONArray("rows").length() == 0) {
                            adapter.notifyDataSetChanged();
                            // 修改文本内容,表示没有数据要显示
                            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据");
                            new GetDataTaskNew(pullListView).execute();
                        } else {
                            // Each row is read with getString, so a missing key throws
                            // JSONException. The loop then stops, and the rows already added stay
                            // in the list.
                            for (int i = 0; i < response.getJSONArray("rows").length(); i++) {
                                addressBook = new AddressBook();
                                addressBook.setDepartment_name(response.getJSONArray("rows").optJSONObject(i)
                                        .getString("department_name"));
                                addressBook.setImage(response.getJSONArray("rows").optJSONObject(i).getString("image"));
                                addressBook.setPhone(response.getJSONArray("rows").optJSONObject(i).getString("phone"));
                                addressBook.setUser_name(response.getJSONArray("rows").optJSONObject(i).getString("user_name"));
                                addressBook.setUser_id(response.getJSONArray("rows").optJSONObject(i).getString("user_id"));
                                addressBook.setGender(response.getJSONArray("rows").optJSONObject(i).getString("gender"));
                                addressBooks.add(addressBook);
                            }
                            adapter.notifyDataSetChanged();
                            // Restores the normal loading label, which the empty-result branch may
                            // have replaced.
                            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                            pullListView.onRefreshComplete();
                        }

                    } else if (response.getString("status").equals("tokenerror")) {
                        Toast.makeText(getActivity(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
                        new SelfStart(getActivity()).StartApp();
                    } else {
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        pullListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed, so the list keeps whatever was appended
                    // before the failure.
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {

                // A network or HTTP failure ends the pull indicator and shows a generic
                // server-error toast.
                pullListView.onRefreshComplete();
                Toast.makeText(getActivity(), "服务器异常!", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 控件的初始化
     * 
     * @param view
     */
    private void init(View view) {

        ivDepSearchClassMat = (ImageView) view.findViewById(R.id.ivDepSearchClassMat);
        etDepSearch = (EditText) view.findViewById(R.id.etDepSearch);

        pullListView = (PullToRefreshListView) view.findViewById(R.id.lvDepClassmate_activity);
        back = (ImageView) view.findViewById(R.id.back);
        tvHeadDepartmentName = (TextView) view.findViewById(R.id.tvHeadDepartmentName);
        ll_Head = (LinearLayout) view.findViewById(R.id.ll_Head);
        // Hidden at the root; the receiver shows it when a department is opened.
        ll_Head.setVisibility(LinearLayout.GONE);
        // 注册意图过滤器
        intentFilter = new IntentFilter("com.zhulu.zhikaoqin.fragment.DepartmentFragment");
        // 广播对象的实例化
        myBroadcastRecriver = new MyBroadcastRecriver();
        // 广播的注册
        getActivity().registerReceiver(myBroadcastRecriver, intentFilter);

        department_record = new ArrayList<String>();
        department_record_name = new ArrayList<String>();
        // Root entry with an empty name. The back handler treats this pair as the root when
        // deciding to hide the header.
        department_record.add(DEFAULT_DEP_ID);
        department_record_name.add("");
        addressBooks = new LinkedList<AddressBook>();
        httpClient = new AsyncHttpClient();
        // 获取请求所需参数
        params = new RequestParams();
        params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
        params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
        page = 1;
        flag = "0";
        department_id = DEFAULT_DEP_ID;
        params.add("page", String.valueOf(page));
        params.add("department_id", DEFAULT_DEP_ID);
        getData();
    }

    /**
     * 网络数据的请求
     */
    private void getData() {
        // Fetches one page of a department. On success, "rows" holds a "department" array of
        // sub-departments and a "user" array of members.
        httpClient.get(Constants.URL + "Addresslist/getaddressbydepartment", params,
                new JsonHttpResponseHandler() {

            // Per-request loading dialog: created and shown in onStart, dismissed in onFinish.
            Dialog dialog;

            @Override
            public void onStart() {
                // 显示等待用户加载的图标
                dialog = CreateDialog.createLoadingDialog(getActivity(), R.string.loading);
                dialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                // 隐藏等待用户加载的图标
                dialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        // 获取当前token下状态返回的数据
                        if (response.getJSONObject("rows").getJSONArray("department").length() == 0
                                && response.getJSONObject("rows").getJSONArray("user").length() == 0) {
                            // 修改文本内容,表示没有数据要显示
                            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据");
                            adapter.notifyDataSetChanged();
                            new GetDataTaskNew(pullListView).execute();
                        } else {
                            // Sub-departments are appended before users. Department entries get an
                            // empty user_id and no phone or image, while user entries carry no
                            // department id. Example: 2 departments and 3 users append 5 entries,
                            // departments first.
                            for (int i = 0; i < response.getJSONObject("rows").getJSONArray("department").length(); i++) {
                                addressBook = new AddressBook();
                                addressBook.setDepartment_name(response.getJSONObject("rows").getJSONArray("department")
                                        .optJSONObject(i).getString("department_name"));
                                addressBook.setDepartment_id(response.getJSONObject("rows").getJSONArray("department")
                                        .optJSONObject(i).getString("department_id"));
                                addressBook.setUser_id("");
                                addressBooks.add(addressBook);
                            }

                            for (int i = 0; i < response.getJSONObject("rows").getJSONArray("user").length(); i++) {
                                addressBook = new AddressBook();
                                addressBook.setUser_id(response.getJSONObject("rows").getJSONArray("user").optJSONObject(i)
                                        .getString("user_id"));
                                addressBook.setUser_name(response.getJSONObject("rows").getJSONArray("user").optJSONObject(i)
                                        .getString("user_name"));
                                addressBook.setImage(response.getJSONObject("rows").getJSONArray("user").optJSONObject(i)
                                        .getString("image"));
                                addressBook.setPhone(response.getJSONObject("rows").getJSONArray("user").optJSONObject(i)
                                        .getString("phone"));
                                addressBook.setGender(response.getJSONObject("rows").getJSONArray("user").optJSONObject(i)
                                        .getString("gender"));
                                addressBooks.add(addressBook);
                            }
                            // One notify after both loops, so the list redraws once per page.
                            adapter.notifyDataSetChanged();
                            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                            pullListView.onRefreshComplete();
                        }

                    } else if (response.getString("status").equals("tokenerror")) {
                        // Same token-error handling as the search handler: a toast, then an app
                        // restart through SelfStart.
                        Toast.makeText(getActivity(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
                        new SelfStart(getActivity()).StartApp();
                    } else {
                        Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        pullListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {

                // Ends the pull indicator so the list can be pulled again after a failure.
                pullListView.onRefreshComplete();
                Toast.makeText(getActivity(), "服务器异常!", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 广播接收器 传递父部门id和部门名称
     */
    public class MyBroadcastRecriver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens a child department: pushes its id and name onto the stacks, shows its name in
            // the header, and resets to department mode on page 1.
            department_id = intent.getStringExtra("department_id");
            department_record.add(department_id);
            department_record_name.add(intent.getStringExtra("department_name"));
            tvHeadDepartmentName.setText(intent.getStringExtra("department_name"));
            ll_Head.setVisibility(LinearLayout.VISIBLE);
            flag = "0";
            page = 1;
            selectPage = 1;
            // Clears the rows shown for the parent or search before the child's first page
            // arrives.
            addressBooks.clear();
            adapter.notifyDataSetChanged();
            params = new RequestParams();
            params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
            params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
            params.add("page", String.valueOf(page));
            params.add("department_id", department_id);

            // Loads page 1 of the opened department.
            getData();
        }

    }
}
