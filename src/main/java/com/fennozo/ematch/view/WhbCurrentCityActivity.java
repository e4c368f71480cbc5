/*
 * Lets the user pick a city from a fixed resource list, from an auto-complete box, or from a
 * header row that shows the located city. Any pick calls sendValue, which shows a loading dialog
 * and fetches that city's districts on a background thread. On success, handler stores the
 * districts in SystemConfig and returns the city name as this activity's result. On failure it
 * only shows a toast, and the screen stays open.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.adapter.CityAdapter;
import com.fennozo.ematch.bean.SearchTextView;
import com.fennozo.ematch.model.CityBean;
import com.fennozo.ematch.service.MasterService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.DialogUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class WhbCurrentCityActivity extends Activity {
	private ListAdapter adapter = null;
	private ListView cityList = null;
	private List<CityBean> cityBeans;

	private String cityName;

	// 自动搜索TextView
	private String[] cityArray;
	private SearchTextView auto;
	private ArrayAdapter<String> cityAdapter;

	// 定位到的cityText
	private View cityView;
	private TextView cityTextView;

	private Dialog pd;

	private Context context;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		setContentView(MR.getIdByLayoutName(context, "whb_current_city"));
		setupView();
		initValue();
		initEvent();
		showCityAdapter();
	}

	private void setupView() {
		cityView = LayoutInflater
				.from(this)
				.inflate(
						MR.getIdByLayoutName(context, "whb_location_city"),
						null);
		cityTextView = (TextView) MR.getViewByIdName(
				context, cityView, "tv_gpscity");
		cityList = (ListView) findViewById(MR.getIdByIdName(
				context, "lv_citylist"));

		auto = (SearchTextView) findViewById(MR.getIdByIdName(
				context, "autoComplete"));
	}

	// 初始化参数
	private void initValue() {
		// Without a located city the header keeps its layout text, and tapping it only disables
		// the row.
		if (ValidateUtil.isNotEmpty(SystemConfig.city)) {
			cityTextView.setText(SystemConfig.city);
		}

		cityArray = MR.getArrayByName(context, "whb_cityarr");

		// 列表listView设置
		cityList.addHeaderView(cityView, null, true);
		cityBeans = new ArrayList<CityBean>();
		List<String> nameList = new ArrayList<String>();
		for (String tem : cityArray) {
			nameList.add(tem);
		}

		for (int j = 0; j < nameList.size(); j++) {
			cityBeans.add(new CityBean(nameList.get(j)));
		}

		// 自动搜索内容
		cityAdapter = new ArrayAdapter<String>(this,
				MR.getIdByLayoutName(
						context, "whb_simple_dropdown_item"),
				cityArray);
	}

	public void showCityAdapter() {
		adapter = new CityAdapter(this, cityBeans);
		cityList.setAdapter(adapter);
		auto.setAdapter(cityAdapter);
	}

	public void initEvent() {
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the located-city header. Positions 1 and 12 only disable the
				// tapped row. Every other position maps to cityBeans.get(position - 1), so
				// position 3 gives the third array entry.
				if (position == 0) {
					if (ValidateUtil.isNotEmpty(SystemConfig.city)) {
						cityName = SystemConfig.city;
						sendValue();
					} else {
						view.setEnabled(false);
					}
				} else if (position == 1) {
					view.setEnabled(false);
				} else if (position == 12) {
					view.setEnabled(false);
				} else {
					cityName = cityBeans.get(position - 1).name;
					sendValue();
				}
			}
		});

		auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取城市名字
				cityName = auto.getText().toString();
				sendValue();
			}
		});
	}

	public void back(View view) {
		this.finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantUtil.TIME_OUT_HANDLER:
				// Both outcomes close the dialog that sendValue showed.
				if (pd != null)
					pd.dismiss();
				AlertMsg.ToastLong(WhbCurrentCityActivity.this,
						MR.getStringByName(context,
								"whb_failed_switch_city"));
				break;
			case ConstantUtil.GET_HANDLER:
				if (pd != null)
					pd.dismiss();
				// The districts are stored globally and stay available through SystemConfig after
				// this screen closes. The result intent carries only the city name.
				SystemConfig.districts = (String[]) msg.obj;
				goBackResult();
				break;
			}
		}
	};

	// 发送更改参数请求
	private void sendValue() {
		// 提示正在加载的对话框
		pd = DialogUtil.createLoadingDialog(
				WhbCurrentCityActivity.this,
				MR.getStringByName(context,
						"whb_city_is_changing"), false);
		// The loading dialog stays until the handler gets TIME_OUT_HANDLER or GET_HANDLER.
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				// cityName is read from the field on the worker thread. A null array is reported
				// as a timeout.
				String[] dist = MasterService
						.getDistrictsByCity(cityName);
				// 存在区县的基本条件
				if (dist == null) {
					handler.sendEmptyMessage(ConstantUtil.TIME_OUT_HANDLER);
					return;
				}
				handler.sendMessage(handler.obtainMessage(ConstantUtil.GET_HANDLER, dist));
			}
		}).start();
	}

	/**
	 * Reached only from GET_HANDLER, so RESULT_OK is set only after the districts have loaded.
	 */
	private void goBackResult() {
		Intent intent = new Intent();
		// WhbBizListActivity reads "cityName" for RESULT_CODE_CITY.
		intent.putExtra("cityName", cityName);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing when the activity closes during a request.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
