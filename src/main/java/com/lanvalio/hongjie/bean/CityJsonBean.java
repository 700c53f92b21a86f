/*
 * Holds one province read from the city list. The picker draws its name through getPickerViewText,
 * and getCityList gives its cities, each carrying only a name.
 */
package com.lanvalio.hongjie.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of assets/city.json: {"name": province, "city": [{"name": city}, ...]}.
 */
public class CityJsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
