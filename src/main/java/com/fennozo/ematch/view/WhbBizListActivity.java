/*
 * Shows a paged list of businesses from SearchEngineService, filtered by city, area, sort order,
 * category and keyword. Filter state is kept in the selection fields and in inqueryBusiness.
 * getFirstPageBiz and the scroll listener query on background threads and post their results to
 * handler, which switches the loading, failure and list panels on the main thread. Dropdown
 * choices, pull-to-refresh, the retry button and the city and keyword screens all end in
 * getFirstPageBiz. Scrolling to the bottom fetches the next page and appends it, while loadfinish
 * and maxpage allow one paging request at a time and stop it at the last page.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.adapter.SearchBusinessListAdapter;
import com.fennozo.ematch.bean.ExpandTabView;
import com.fennozo.ematch.bean.MyListView;
import com.fennozo.ematch.bean.TabMenuViewArea;
import com.fennozo.ematch.bean.TabMenuViewClassify;
import com.fennozo.ematch.bean.TabMenuViewOrder;
import com.fennozo.ematch.model.InqueryBusinessInfo;
import com.fennozo.ematch.model.Result;
import com.fennozo.ematch.service.SearchEngineService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.util.ValidateUtil;

import java.util.ArrayList;

public class WhbBizListActivity extends Activity {
	private Button searchTitleBTN;
	// 搜索标题内容TV
	private TextView searchTitleTV;
	// 排序dropMenu
	private ExpandTabView expandTabView;
	// 所有商家List
	private MyListView searchBizList;
	// 加载条
	private LinearLayout headLoading;
	// 加载失败提示
	private LinearLayout loadingFail;
	private TextView tvLoadFail;
	private View footer;
	// 搜索框
	private ImageView search;

	// 声明第一个dropMenu
	private TabMenuViewArea viewLeft;
	private TabMenuViewOrder viewMid;
	private TabMenuViewClassify viewRight;
	// dropMenu数据源
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private String selectArea;
	private String selectCat;
	private String selectOrder;

	// 聚合搜索filter
	private InqueryBusinessInfo inqueryBusiness = new InqueryBusinessInfo();
	// 聚合搜索data
	private SearchBusinessListAdapter searchBusinessAdapter;
	private Result result = new Result();

	private int totalNum = 0;// 总条数
	private int number = ConstantUtil.PAGE_SIZE;// 每页条数
	/**
	 * Page count from totalNum, rounded up. A next page is requested only while its number does
	 * not exceed this. It stays 0 until a first page arrives, so no paging happens before then.
	 */
	private int maxpage = 0;// 最大页码
	private boolean loadfinish = true; // 当前下载是否完成

	private String cityName;

	private String keywordContent = "";
	private String searchScope;
	// 当前用户ID
	private String uid;
	private SharedPreferences shared;

	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView. setupView runs first because
		// setValue and initPopVaule use the views it finds, and initEvent needs searchBizList.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.context = this;
		setContentView(MR.getIdByLayoutName(context, "whb_search_biz_list"));

		// 初始化基础元素
		setupView();
		// 设置基础值
		setValue();
		// 初始化popValue
		initPopVaule();
		// 初始化事件
		initEvent();
		// 显示加载条,隐藏提示等页面
		headLoading.setVisibility(LinearLayout.VISIBLE);
		loadingFail.setVisibility(LinearLayout.GONE);
		searchBizList.setVisibility(LinearLayout.GONE);

		// 拿到第一页聚合搜索商家页面
		getFirstPageBiz();
	}

	// 设置基础参数
	private void setValue() {
		shared = super.getSharedPreferences("ematch_shared", MODE_PRIVATE);
		// When the key is missing the user id is the empty string, and that is what goes into the
		// filter.
		uid = shared.getString("loginUserId", "");

		searchScope = this.getIntent().getStringExtra("searchScope");
		// On a missing scope the method toasts and returns before the title or any filter field
		// below is set, so the first query runs with whatever inqueryBusiness already holds.
		if (ValidateUtil.isEmpty(searchScope)) {
			AlertMsg.ToastLong(this,
					MR.getStringByName(this, "whb_get_param_error"));
			return;
		}

		// RELATED shows a fixed title and hides the city button and search icon. SEARCH shows the
		// city button labelled with the current city. Any other scope leaves the title views as
		// the layout has them.
		if ("RELATED".equals(searchScope)) {
			this.searchTitleBTN.setVisibility(LinearLayout.GONE);
			this.search.setVisibility(LinearLayout.GONE);
			this.searchTitleTV.setVisibility(LinearLayout.VISIBLE);
			this.searchTitleTV.setText(MR.getStringByName(context,
					"whb_has_been_asso_biz"));
		} else if ("SEARCH".equals(searchScope)) {
			this.searchTitleBTN.setVisibility(LinearLayout.VISIBLE);
			this.searchTitleTV.setVisibility(LinearLayout.GONE);
			this.search.setVisibility(LinearLayout.VISIBLE);
			this.searchTitleBTN.setText(SystemConfig.currentCity
					+ MR.getStringByName(context, "whb_business"));
		}

		inqueryBusiness.setUserid(uid);
		inqueryBusiness.setScope(searchScope);
		inqueryBusiness.setArea(SystemConfig.currentCity);
		// The location is sent as latitude and longitude joined by a backtick, the same separator
		// getFirstPageBiz uses between city and area.
		inqueryBusiness.setCurrLocation(SystemConfig.lat + "`"
				+ SystemConfig.lon);
		inqueryBusiness.setHasCoupon("Y");
	}

	private void setupView() {
		searchTitleBTN = (Button) findViewById(MR.getIdByIdName(context,
				"searchTitleBTN"));
		searchTitleTV = (TextView) findViewById(MR.getIdByIdName(context,
				"searchTitleTV"));
		expandTabView = (ExpandTabView) findViewById(MR.getIdByIdName(context,
				"expandTabView"));

		searchBizList = (com.fennozo.ematch.bean.MyListView) findViewById(MR
				.getIdByIdName(context, "searchBizList"));

		headLoading = (LinearLayout) findViewById(MR.getIdByIdName(context,
				"headLoading"));
		loadingFail = (LinearLayout) findViewById(MR.getIdByIdName(context,
				"loadingFail"));
		tvLoadFail = (TextView) findViewById(MR.getIdByIdName(context,
				"tvLoadFail"));

		// Inflated without a parent, so it appears only when onScroll adds it as a footer while a
		// page loads.
		footer = getLayoutInflater().inflate(
				MR.getIdByLayoutName(context, "whb_footer"), null);

		search = (ImageView) findViewById(MR.getIdByIdName(context, "search"));
	}

	private void initPopVaule() {
		// Rebuilds the three menus from scratch. Each later call, after a city or keyword change,
		// therefore clears all three selections and resets the menu titles.
		selectArea = "";
		selectCat = "";
		selectOrder = "";

		if (mViewArray.size() > 0) {
			mViewArray.clear();
		}

		expandTabView.removeAllViews();

		viewLeft = new TabMenuViewArea(this);
		viewMid = new TabMenuViewOrder(this);
		viewRight = new TabMenuViewClassify(this);

		// Indexes 0, 1 and 2 of mViewArray are the area, order and category tabs. These match the
		// setTitle indexes below and the lookup in getPositon.
		mViewArray.add(viewLeft);
		mViewArray.add(viewMid);
		mViewArray.add(viewRight);

		expandTabView.initView();
		expandTabView.setValue(mViewArray);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMid.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);

		// 设置下拉菜单监听
		initMenuListener();
	}

	// 初始化Menu事件
	private void initMenuListener() {
		viewLeft.setOnSelectListener(new TabMenuViewArea.OnSelectListener() {
			@Override
			public void getValue(String string, String showString) {
				selectArea = string;
				// A choice whose value contains the localized "all" text becomes the empty string,
				// which getFirstPageBiz treats as no area filter.
				if (selectArea
						.contains(MR.getStringByName(context, "whb_all"))) {
					selectArea = "";
				}
				onRefresh(viewLeft, showString);
			}
		});
		viewMid.setOnSelectListener(new TabMenuViewOrder.OnSelectListener() {
			@Override
			public void getValue(String string, String showString) {
				// The order value is stored as chosen, with no "all" check.
				selectOrder = string;
				onRefresh(viewMid, showString);
			}
		});
		viewRight.setOnSelectListener(new TabMenuViewClassify.OnSelectListener() {
			@Override
			public void getValue(String string, String showString) {
				selectCat = string;
				// Same "all" rule as the area menu. An empty category then clears the category
				// filter on the next query.
				if (selectCat.contains(MR.getStringByName(context, "whb_all"))) {
					selectCat = "";
				}
				onRefresh(viewRight, showString);
			}
		});
	}

	private void initEvent() {
		// 滚动加载更多
		this.searchBizList.setOnScrollListener(new SearchBizScrollListener());
		// 下拉刷新
		searchBizList
				.setonRefreshListener(new MyListView.OnRefreshListener() {
					public void onRefresh() {
						getFirstPageBiz();
					}
				});
		// 点击商家进入商家详情页面
		this.searchBizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the business list: position 1 opens element 0. A
				// position larger than the list size returns without opening anything.
				if (result == null
						|| result.getResultBusiness() == null
						|| position > result.getResultBusiness()
								.size()) {
					return;
				}
				Intent intent = new Intent(WhbBizListActivity.this,
						WhbBizInfoActivity.class);
				// 传递商家信息
				intent.putExtra("business", result
						.getResultBusiness().get(position - 1));
				startActivity(intent);
			}
		});
	}

	// 获取position
	private int getPositon(View tView) {
		// Compares by identity, so only the exact menu instances held in mViewArray match. Returns
		// -1 when the view is not there.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	// 加载最新数据
	private void onRefresh(View view, String showText) {
		// Closes the open dropdown first. It updates that tab's title only when the shown text
		// changed, then restarts from page one with the new filters.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		headLoading.setVisibility(LinearLayout.VISIBLE);
		loadingFail.setVisibility(LinearLayout.GONE);
		searchBizList.setVisibility(LinearLayout.GONE);
		getFirstPageBiz();
	}

	// 拿到第一页聚合搜索
	private void getFirstPageBiz() {
		new Thread(new Runnable() {
			public void run() {
				// The area is reset to the bare city on each run, and the selected area is
				// appended after a backtick only when one is set. Clearing the area therefore
				// drops it from the next query.
				inqueryBusiness.setArea(SystemConfig.currentCity);
				inqueryBusiness.setKeyword(keywordContent);
				if (ValidateUtil.isNotEmpty(selectArea)) {
					inqueryBusiness.setArea(SystemConfig.currentCity + "`"
							+ selectArea);
				}
				// Sort and category are always set, so an empty value clears them.
				inqueryBusiness.setSort(selectOrder);
				inqueryBusiness.setCategory(selectCat);
				// Kept local and handed over in FIRST_PAGE_HANDLER, so a later failed request cannot clear
				// the result that an earlier message is about to show.
				Result result = SearchEngineService.searchBusinessService(
						SearchEngineService
								.genSearchBusinessConditionXml(inqueryBusiness),
						1, number);
				// A null result is reported as a timeout, and totalNum and maxpage keep their
				// previous values.
				if (result == null) {
					handler.sendEmptyMessage(ConstantUtil.TIME_OUT_HANDLER);
					return;
				}
				// 设置总条数
				totalNum = result.getResultSum().getTotalCount();
				// Page count rounded up. With 25 results and a page size of 10, 25 % 10 is 5, so
				// maxpage is 25 / 10 + 1 = 3. With 20 results it is exactly 2.
				if (totalNum % number == 0) {
					maxpage = totalNum / number;
				} else {
					maxpage = (totalNum / number) + 1;
				}
				handler.sendMessage(handler.obtainMessage(ConstantUtil.FIRST_PAGE_HANDLER, result));
			}
		}).start();
	}

	/**
	 * 滚动加载
	 */
	private final class SearchBizScrollListener implements
			AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			searchBizList.setOnScroll(firstVisibleItem);
			int lastItemid = searchBizList.getLastVisiblePosition();
			// 最后一个可见条目是否为最后一条
			if (lastItemid + 1 == totalItemCount) {
				if (totalItemCount > 0) {
					// One row is subtracted before pages are computed. If number were 10 and there
					// were 11 rows, 10 remain, so currentpage is 1 and nextpage is 2. With 16 rows
					// left after the subtraction, currentpage is 2 and nextpage is 3.
					totalItemCount = totalItemCount - 1;
					int currentpage = totalItemCount % number == 0 ? totalItemCount
							/ number
							: totalItemCount / number + 1;
					final int nextpage = currentpage + 1;
					// loadfinish blocks further requests while a page is loading.
					// NEXT_PAGE_HANDLER or TIME_OUT_HANDLER sets it back.
					if (nextpage <= maxpage && loadfinish) { // 如果下载的页码不大于最大页码,判断页面是否下载完成
						// 开始加载
						loadfinish = false;
						// 加载条显示
						searchBizList.addFooterView(footer);
						// 加载下一页
						new Thread(new Runnable() {
							public void run() {
								// The local result leaves the field untouched here. The new page
								// is merged into it on the main thread in NEXT_PAGE_HANDLER.
								Result result = SearchEngineService
										.searchBusinessService(
												SearchEngineService
														.genSearchBusinessConditionXml(inqueryBusiness),
												nextpage, number);
								if (result == null) {
									handler.sendEmptyMessage(ConstantUtil.TIME_OUT_HANDLER);
									return;
								}
								handler.sendMessage(handler.obtainMessage(ConstantUtil.NEXT_PAGE_HANDLER,
										result));
							}
						}).start();
					}
				}
			}

		}
	}

	// 聚合消息
	Handler handler = new Handler() {
		// Runs on the thread that created the activity, so every view change after a background
		// query happens here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功拿到第一页
			case ConstantUtil.FIRST_PAGE_HANDLER:
				// The field is replaced only here, so later list clicks and appended pages work on
				// the latest first page.
				result = (Result) msg.obj;
				// 如果结果为空的条件
				if (ValidateUtil.isEmpty(result.getResultBusiness())) {
					tvLoadFail.setText(MR.getStringByName(context,
							"whb_data_load_empty"));
					searchBizList.setVisibility(LinearLayout.GONE);
					headLoading.setVisibility(LinearLayout.GONE);
					loadingFail.setVisibility(LinearLayout.VISIBLE);
				} else {
					searchBizList.setVisibility(LinearLayout.VISIBLE);
					headLoading.setVisibility(LinearLayout.GONE);
					loadingFail.setVisibility(LinearLayout.GONE);
					searchBusinessAdapter = new SearchBusinessListAdapter(
							WhbBizListActivity.this, result.getResultBusiness());
					searchBizList.setAdapter(searchBusinessAdapter);
				}
				// Called in both branches, so a pull-to-refresh gesture always ends.
				searchBizList.onRefreshComplete();
				break;

			// 滑动加载完成
			case ConstantUtil.NEXT_PAGE_HANDLER:
				Result resultTem = (Result) msg.obj;
				// Adds the new page to the business list in the field result. It then notifies the
				// adapter built over that list in FIRST_PAGE_HANDLER, and the adapter is not
				// recreated.
				result.getResultBusiness().addAll(
						resultTem.getResultBusiness());
				searchBusinessAdapter.notifyDataSetChanged();
				if (searchBizList.getFooterViewsCount() > 0) {
					searchBizList.removeFooterView(footer);
				}
				loadfinish = true;
				break;
			// 加载失败
			case ConstantUtil.TIME_OUT_HANDLER:
				// Handles failures of both first-page and next-page requests. A failed next page
				// therefore also hides the list already shown, and it resets loadfinish.
				searchBizList.onRefreshComplete();
				// FIRST_PAGE_HANDLER may have left the empty-data text in the panel.
				tvLoadFail.setText(MR.getStringByName(context, "whb_load_fail"));
				searchBizList.setVisibility(LinearLayout.GONE);
				headLoading.setVisibility(LinearLayout.GONE);
				loadingFail.setVisibility(LinearLayout.VISIBLE);
				if (searchBizList.getFooterViewsCount() > 0) {
					searchBizList.removeFooterView(footer);
				}
				loadfinish = true;
				AlertMsg.ToastLong(
						context,
						MR.getStringByName(context,
								"whb_link_server_timeout"));
				break;

			// 切换城市
			case ConstantUtil.SELECT_CITY_HANDLER:
				// initPopVaule runs before setValue, so the menus and selections are reset before
				// the filter is rebuilt for the new city. Without a city name nothing reloads, but
				// the title still switches to the city button.
				if (ValidateUtil.isNotEmpty(cityName)) {
					SystemConfig.currentCity = cityName;
					initPopVaule();
					setValue();
					headLoading.setVisibility(LinearLayout.VISIBLE);
					loadingFail.setVisibility(LinearLayout.GONE);
					searchBizList.setVisibility(LinearLayout.GONE);
					getFirstPageBiz();
				}
				searchTitleTV.setVisibility(LinearLayout.GONE);
				searchTitleBTN.setVisibility(LinearLayout.VISIBLE);
				break;
			// 关键字搜索
			case ConstantUtil.SELECT_SEARCH_HANDLER:
				// A null or empty keyword becomes the empty string. No new query runs, and the
				// title shows empty quotes.
				if (ValidateUtil.isNotEmpty(keywordContent)) {
					initPopVaule();
					setValue();
					headLoading.setVisibility(LinearLayout.VISIBLE);
					loadingFail.setVisibility(LinearLayout.GONE);
					searchBizList.setVisibility(LinearLayout.GONE);
					getFirstPageBiz();
				} else {
					keywordContent = "";
				}
				searchTitleBTN.setVisibility(LinearLayout.GONE);
				searchTitleTV.setVisibility(LinearLayout.VISIBLE);
				searchTitleTV.setText(MR.getStringByName(context, "whb_search")
						+ "\"" + keywordContent + "\"");
				break;
			}
		}
	};

	// 重新加载数据
	public void toRefresh(View v) {
		// The same panel switch as onCreate and onRefresh, reloading page one without changing any
		// filter.
		headLoading.setVisibility(LinearLayout.VISIBLE);
		loadingFail.setVisibility(LinearLayout.GONE);
		searchBizList.setVisibility(LinearLayout.GONE);
		getFirstPageBiz();
	}

	public void toSearchContent(View v) {
		Intent intent = new Intent(this, WhbSearchActivity.class);
		// RESULT_CODE_SEARCH is matched in onActivityResult to read "keywordContent".
		startActivityForResult(intent, ConstantUtil.RESULT_CODE_SEARCH);
	}

	// 切换城市
	public void toCurrentCity(View v) {
		Intent intent = new Intent(this, WhbCurrentCityActivity.class);
		// RESULT_CODE_CITY is matched in onActivityResult to read "cityName".
		startActivityForResult(intent, ConstantUtil.RESULT_CODE_CITY);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode and non-null data are checked, not resultCode. Each branch passes its
		// value to handler, which does the reload.
		if (requestCode == ConstantUtil.RESULT_CODE_CITY && data != null) {
			cityName = data.getStringExtra("cityName");
			handler.sendEmptyMessage(ConstantUtil.SELECT_CITY_HANDLER);
		}

		if (requestCode == ConstantUtil.RESULT_CODE_SEARCH && data != null) {
			keywordContent = data.getStringExtra("keywordContent");
			handler.sendEmptyMessage(ConstantUtil.SELECT_SEARCH_HANDLER);
		}
	}

	public void back(View v) {
		this.finish();
	}
}
