/*
 * Shows a paged staff list fetched from the server over HTTP and lets the user search it. init
 * builds the view state and sends the first page request. A pull from the list end asks for the
 * next page, either of the full list or of the search results depending on flag. Editing the
 * search box while it has focus switches to search mode, empties the list and asks for the first
 * page of matches. Both request paths parse the JSON rows into AddressBook items appended to the
 * one addressBooks list the adapter shows, and the shared params field holds the latest request,
 * which getSelectData uses to drop stale search replies.
 */
package cn.talletec.attendance.fragment;

import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.AddressBookBaseAdapter;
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

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffFragment extends Fragment {
	private ImageView ivSearchClassMat;
	private EditText etSearch;
	private PullToRefreshListView pullListView;
	private AsyncHttpClient httpClient;
	/**
	 * Backing list shared with the adapter; both handlers append to it and the search watcher
	 * clears it, so the adapter must be notified after each change.
	 */
	private LinkedList<AddressBook> addressBooks;
	/**
	 * Scratch holder for the row being built; each loop iteration replaces it before adding it to
	 * addressBooks.
	 */
	private AddressBook addressBook;
	/**
	 * Parameters of the most recently sent request; each send builds a fresh instance here, so
	 * getSelectData can compare references to tell whether a newer request went out.
	 */
	private RequestParams params;
	private AddressBookBaseAdapter adapter;
	/**
	 * Last page requested in browse mode; onRefresh pre-increments it, so after the initial page 1
	 * the first pull asks for page 2, and it advances even when a reply has no rows.
	 */
	private int page = 1;
	/**
	 * Page counter for search mode, reset to 1 on every focused edit of the search box.
	 */
	private int selectPage = 1;
	/**
	 * "0" makes a pull load from the full list and "1" makes it continue the current search; in
	 * this class it is set to "1" only in afterTextChanged.
	 */
	private String flag="0";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stafffragment, container,
				false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init sends the first request before adapter is assigned; the response handlers use
		// adapter, so it must be set by the time the reply is handled.
		init(view);

		// 滑动刷新
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Browse and search keep separate page counters, so a pull continues
						// whichever list is showing.
						if(flag.equals("0")){
						params = new RequestParams();
						params.add("token", OperateInfo
								.getInfo(getActivity()).get("token"));
						params.add("user_id", OperateInfo
								.getInfo(getActivity()).get("user_id"));
						params.add("page", String.valueOf(++page));
						getData();
						}else{
							params = new RequestParams();
							params.add("token", OperateInfo
										.getInfo(getActivity()).get("token"));
							params.add("user_id", OperateInfo
										.getInfo(getActivity()).get("user_id"));
							params.add("page", String.valueOf(++selectPage));
							// Reads the text currently in the box rather than a saved query, so
							// the condition matches what is on screen.
							params.add("condition", etSearch.getText().toString());
							getSelectData();
						}

					}
				});

		// Only pulling from the list end is enabled, so every refresh is a load-more.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 更改加载更多的label
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView()
				.setAdapter(adapter);
		// The adapter wraps the same addressBooks instance, so notifyDataSetChanged after
		// appending is enough to show new rows.
		adapter = new AddressBookBaseAdapter(getActivity(), addressBooks,
				pullListView);
		pullListView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the text fires afterTextChanged, which starts a new search only if the box has
		// focus at that moment.
		etSearch.setText(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 界面已移除，不再接收未完成请求的回调
		httpClient.cancelAllRequests(true);
	}

	private void init(View view) {
		ivSearchClassMat = (ImageView) view.findViewById(R.id.ivSearchClassMat);
		etSearch = (EditText) view.findViewById(R.id.etSearch);

		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.lvClassmate_activity);
		// A new client is created for each view, and onDestroyView cancels all of its requests.
		httpClient = new AsyncHttpClient();
		addressBooks = new LinkedList<AddressBook>();

		// 请求数据
		params = new RequestParams();
		params.add("token", OperateInfo.getInfo(getActivity()).get(
				"token"));
		params.add("user_id", OperateInfo.getInfo(getActivity()).get(
				"user_id"));
		// Starts browse mode at page 1; later pulls pre-increment from here.
		page = 1;
		params.add("page", String.valueOf(page));
		getData();
		
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The focus check stops text changes on an unfocused box, such as the clear in
				// onResume, from starting a search.
				if(etSearch.isFocused()){
					flag="1";
					page=1;
					selectPage=1;
					// Old rows are dropped and the empty list is shown before the reply arrives,
					// so search results never mix with the previous list.
					addressBooks.clear();
					adapter.notifyDataSetChanged();
					params = new RequestParams();
					params.add("token", OperateInfo
							.getInfo(getActivity()).get("token"));
					params.add("user_id", OperateInfo
							.getInfo(getActivity()).get("user_id"));
					params.add("condition", etSearch.getText().toString());
					params.add("page", String.valueOf(selectPage));
					getSelectData();
					}
				
			}
		});

	}
	/**
	 * Sends a search with the current params and appends matching rows; callers rebuild params
	 * with token, user_id, condition and page first.
	 */
	protected void getSelectData() {
		// Remembers which params object this request used; any later send replaces params with a
		// new object.
		final RequestParams sent = params;
		httpClient.get(Constants.URL + "Addresslist/getaddressbycondition", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Example: typing "a" then "ab" sends two page-1 searches; if the "a"
						// reply arrives after "ab" was sent, sent no longer equals params and its
						// rows are not appended. A pull sent in between also makes this reply
						// stale, and a dropped reply skips onRefreshComplete.
						if (sent != params) { // 已有更新的搜索，丢弃此旧结果
							return;
						}
						try {
							if (response.getString("status").equals("ok")) {
								// Each row must hold all six string keys, or getString throws and
								// the catch below stops at that row, keeping the rows already
								// appended but skipping the notify and the refresh completion.
								if (response.getJSONArray("rows").length() != 0) {
									for (int i = 0; i < (response
											.getJSONArray("rows").length()); i++) {
										addressBook = new AddressBook();
										addressBook
												.setDepartment_name(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString(
																"department_name"));
										addressBook
												.setImage(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("image"));
										addressBook
												.setPhone(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("phone"));
										addressBook
												.setUser_name(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("user_name"));
										addressBook
												.setUser_id(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("user_id"));
										addressBook
												.setGender(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("gender"));
										addressBooks.add(addressBook);
									}
									adapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								} else {
									// Notifies even when there are no rows, because the watcher
									// already cleared the list, so an empty result shows as an
									// empty list.
									adapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("没有更多数据");
									// With no more rows the label changes, and the list view is
									// handed to GetDataTaskNew rather than calling
									// onRefreshComplete directly.
									new GetDataTaskNew(pullListView)
											.execute();

								}
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getActivity(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG)
										.show();
								// A token rejection restarts the app through SelfStart; the
								// refresh is not completed here.
								new SelfStart(getActivity()).StartApp();
							} else {
								Toast.makeText(getActivity(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// Any other status shows the server's msg text and ends the
								// refresh.
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// An HTTP failure ends the pull and reports a network error; unlike
						// onSuccess, it has no staleness check.
						pullListView.onRefreshComplete();
						Toast.makeText(getActivity(), "网络连接错误",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
		
	}


	/**
	 * 获取网络数据
	 */
	private void getData() {
		httpClient.get(Constants.URL + "Addresslist/getaddressall", params,
				new JsonHttpResponseHandler() {
					// One loading dialog per request, created in onStart and dismissed in
					// onFinish, so each getData call shows it for the whole request.
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								getActivity(), R.string.loading);
						dialog.show();
						super.onStart();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
						super.onFinish();
					}

					// 请求成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// 判断是否可以加载更多
						try {
							if (response.getString("status").equals("ok")) {
								// Unlike getSelectData, browse replies have no staleness check;
								// each successful reply appends its rows to addressBooks.
								if (response.getJSONArray("rows").length() != 0) {
									for (int i = 0; i < (response
											.getJSONArray("rows").length()); i++) {
										addressBook = new AddressBook();
										addressBook
												.setDepartment_name(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString(
																"department_name"));
										addressBook
												.setImage(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("image"));
										addressBook
												.setPhone(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("phone"));
										addressBook
												.setUser_name(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("user_name"));
										addressBook
												.setUser_id(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("user_id"));
										addressBook
												.setGender(response
														.getJSONArray("rows")
														.optJSONObject(i)
														.getString("gender"));
										addressBooks.add(addressBook);
									}
									adapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								} else {
									// No notify here, because getData never clears addressBooks
									// before requesting, so an empty page leaves the shown list
									// unchanged.
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("没有更多数据");
									new GetDataTaskNew(pullListView)
											.execute();

								}
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getActivity(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG)
										.show();
								new SelfStart(getActivity()).StartApp();
							} else {
								Toast.makeText(getActivity(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					// 请求失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Ends the pull and reports a server error; the loading dialog is still
						// dismissed by onFinish.
						pullListView.onRefreshComplete();
						Toast.makeText(getActivity(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}
}
