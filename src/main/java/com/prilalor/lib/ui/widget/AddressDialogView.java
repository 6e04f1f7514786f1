/*
 * Cascading picker: clicking a province refills the city list and picks its first city, and
 * picking a city refills the district list and picks its first district. The fields province, city
 * and district always hold the current pick at each level, and confirm reads them. Missing data at
 * any level produces an empty list and a null pick, not an error. Confirm leaves the dialog
 * showing; only cancel dismisses it.
 */
package com.prilalor.lib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilalor.lib.BaseApplication;
import com.prilalor.lib.R;
import com.prilalor.lib.bean.CityEntity;
import com.prilalor.lib.bean.DistrictEntity;
import com.prilalor.lib.bean.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省 / 市 / 区选择框，数据来自 BaseApplication.provinceList。
 * 点确定时两个 doConfirm 都会回调（某一级没有数据时传 null，名称和id传空串）。
 */
public class AddressDialogView extends Dialog {
	private ListView lvProvince, lvCity, lvDistrict;
	private List<ProvinceEntity> provinces;
	/**
	 * Both lists start empty and are replaced as a whole by the chosen parent's list; they are
	 * never edited in place.
	 */
	private List<CityEntity> cities = new ArrayList<CityEntity>();
	private List<DistrictEntity> districts = new ArrayList<DistrictEntity>();
	private ProvinceEntity province;
	private CityEntity city;
	private DistrictEntity district;
	private ClickListenerInterface clickListenerInterface;

	public AddressDialogView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_address_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lvProvince = (ListView) findViewById(R.id.lv_province);
		lvCity = (ListView) findViewById(R.id.lv_city);
		lvDistrict = (ListView) findViewById(R.id.lv_district);
		// A null provinceList becomes an empty list, so the dialog still opens, with three empty
		// columns.
		provinces = BaseApplication.provinceList != null ? BaseApplication.provinceList : new ArrayList<ProvinceEntity>();

		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectProvince(position);
			}
		});
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCity(position);
			}
		});
		lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Changes only the district pick; no list is refilled at this level.
				district = districts.get(position);
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		List<String> names = new ArrayList<String>();
		for (ProvinceEntity p : provinces) {
			names.add(p.getName());
		}
		setNames(lvProvince, names);
		// Picks the first province straight away, so all three columns are filled and a confirm
		// without any taps returns the first entry at each level. Example: if the first province
		// has two cities and the first city has three districts, the first city and first district
		// are picked.
		selectProvince(0);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	// 选中省，市列表换成该省的市，并选中第一个市
	private void selectProvince(int position) {
		// An out-of-range index, including 0 when there are no provinces, gives a null province
		// and an empty city list instead of an exception.
		province = position < provinces.size() ? provinces.get(position) : null;
		cities = province != null && province.getCityList() != null ? province.getCityList()
				: new ArrayList<CityEntity>();
		List<String> names = new ArrayList<String>();
		for (CityEntity c : cities) {
			names.add(c.getName());
		}
		setNames(lvCity, names);
		selectCity(0);
		// The province row is checked after selectCity, so both child lists are rebuilt before the
		// selection mark is set.
		check(lvProvince, position);
	}

	// 选中市，区列表换成该市的区，并选中第一个区
	private void selectCity(int position) {
		city = position < cities.size() ? cities.get(position) : null;
		districts = city != null && city.getDistrictList() != null ? city.getDistrictList()
				: new ArrayList<DistrictEntity>();
		List<String> names = new ArrayList<String>();
		for (DistrictEntity d : districts) {
			names.add(d.getName());
		}
		setNames(lvDistrict, names);
		// Reset here so that a district picked under the previous city never survives a city
		// change.
		district = districts.isEmpty() ? null : districts.get(0);
		check(lvDistrict, 0);
		check(lvCity, position);
	}

	private void setNames(ListView listView, List<String> names) {
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_activated_1,
				names));
	}

	private void check(ListView listView, int position) {
		// Skips positions past the end of the list, which happens for position 0 on an empty list.
		if (position < listView.getCount()) {
			listView.setItemChecked(position, true);
		}
	}

	private void confirm() {
		if (clickListenerInterface == null) {
			return;
		}
		// Both overloads run, one after the other, with the same picks.
		clickListenerInterface.doConfirm(province, city, district);
		// Null levels become empty strings here. Example: a province whose cityList is null
		// produces its name and id followed by four empty strings.
		clickListenerInterface.doConfirm(province == null ? "" : province.getName(),
				province == null ? "" : province.getId(), city == null ? "" : city.getName(),
				city == null ? "" : city.getId(), district == null ? "" : district.getName(),
				district == null ? "" : district.getId());
	}

	public interface ClickListenerInterface {
		void doConfirm(ProvinceEntity province, CityEntity city, DistrictEntity district);

		void doConfirm(String provinceName, String provinceId, String cityName, String cityId, String districtName,
				String districtId);
	}
}
