/*
 * Shows a city's current weather and multi-day forecast, fetched from the Baidu weather API by
 * district id, and lets the user pick another city from a fixed grid. onCreate attaches the
 * district picker, loads the default district, asks for location and storage permissions, then
 * starts the app-wide location service. initView builds the request, parses the JSON reply into a
 * WeatherEntity and hands it to setData, which fills the list and text views. Picking a grid cell
 * calls initView again with that city's id. The location listener only logs the URL-encoded city
 * name, so location does not change which district is shown.
 */
package com.tool.weiqutq

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.lidroid.xutils.HttpUtils
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.http.client.HttpRequest
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private var permissionInfo: String? = null
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not inspect it.
     */
    private val SDK_PERMISSION_REQUEST:Int = 127
    private var locationService: LocationService? = null
    /**
     * Default district id, used at startup and whenever initView receives 0; picking a city does
     * not update it, so it stays 110100.
     */
    private var g_district_id = 110100;
    /**
     * The picker listeners are attached before the first fetch. The fetch and the location start
     * both run before the permission dialog is answered, because requestPermissions does not
     * block.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initSelectDistrict();
        initView(g_district_id);
        getPermissions()
        initGps()
    }

    private fun initView(district_id: Int){
        // A district id of 0 means use the default, e.g. initView(0) requests 110100 while
        // initView(440100) requests 440100.
        val tmp_district_id = if(district_id == 0) g_district_id else district_id;
        // A new HttpUtils with a 60000 ms timeout is made per call, so repeated picks each start
        // an independent request.
        val httpUtils  = HttpUtils(60000);
        val url = "http://api.map.baidu.com/weather/v1/?district_id="+tmp_district_id+"&data_type=all&ak=YOUR_BAIDU_AK&mcode=YOUR_SHA1;com.tool.weiqutq"
        // Filled in place by the callback. A fresh entity per call keeps one district's forecasts
        // out of the next, since weatherDateList is only appended to.
        var weather = WeatherEntity();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, object: RequestCallBack<String>(){

            override fun onSuccess(responseInfo: ResponseInfo<String>) {
                    try {
                        val jsonWeather: JSONObject = JSONObject(responseInfo?.result)
                        Log.e("onSuccess", responseInfo?.result)
                        // Only status 0 is treated as success; any other status leaves the screen
                        // as it was.
                        val status = jsonWeather?.getInt("status")
                        if(status==0) {
                            // Any missing key or wrong type from here on throws JSONException,
                            // which aborts the whole parse, so setData is never reached with a
                            // half-filled entity.
                            val jsonResult: JSONObject = jsonWeather.getJSONObject("result")
                            Log.e("weather","weather==1")
                            val jsonLocation: JSONObject? = jsonResult?.getJSONObject("location")
                            Log.e("weather","weather==1")
                            weather?.country = jsonLocation?.getString("country") //国家
                            Log.e("weather","weather==2")
                            weather?.province = jsonLocation?.getString("province") //省份
                            Log.e("weather","weather==3")
                            val jsonNow = jsonResult?.getJSONObject("now");
                            Log.e("weather","weather==4")
                            weather?.text = jsonNow?.getString("text") //晴


                            Log.e("weather","weather==5")
                            // Numeric fields are read as ints and stored as strings, e.g. a temp
                            // of 23 becomes "23".
                            weather?.temp = jsonNow?.getInt("temp").toString() //温度

                            Log.e("weather","weather==6")
                            weather?.feels_like = jsonNow?.getInt("feels_like").toString() //体感温度

                            Log.e("weather","weather==7")
                            weather?.rh = jsonNow?.getInt("rh").toString() //相对湿度（%）

                            Log.e("weather","weather==8")
                            weather?.wind_dir = jsonNow?.getString("wind_dir") //风向
                            Log.e("weather","weather==9")
                            weather?.uptime = jsonNow?.getString("uptime") //更新时间

                            //forecasts
                            val jsonForecasts = jsonResult.getJSONArray("forecasts")
                            // len is the last index, e.g. five forecasts give len 4 and the loop
                            // visits 0..4; an empty array gives -1 and the guard skips the loop.
                            val len = jsonForecasts.length()-1;
                            Log.e("weather","weather==10+"+len)
                            if(len>=0) {
                                for (index in 0..len) {
                                    val jsonweatherDate = jsonForecasts.getJSONObject(index)
                                    Log.e("fuck",":::"+jsonweatherDate?.getString("text_day"))
                                    // One WeatherDataEntity per forecast day, appended in array
                                    // order, which becomes the list's row order.
                                    val weatherDate = WeatherDataEntity()
                                    weatherDate?.text_day = jsonweatherDate?.getString("text_day")
                                    weatherDate?.date = jsonweatherDate?.getString("date")
                                    weatherDate?.high = jsonweatherDate?.getInt("high").toString()
                                    weatherDate?.low = jsonweatherDate?.getInt("low").toString()
                                    weather?.weatherDateList?.add(weatherDate)
                                }
                            }
                            // Reached only after every field parsed; this is the single place the
                            // fetch updates the UI.
                            setData(weather)
                        }
                    }catch (e: JSONException) {
                        // Only JSON errors are caught; they are printed and the views keep their
                        // previous contents.
                        e.printStackTrace()
                    }
            }
            override fun onFailure(error: HttpException, msg: String) {
                // Network or HTTP failures are only logged; the user sees no change.
                Log.e("onFailure", msg)
            }
        })
    }


    /**
     * The forecast list gets a new adapter on each call, replacing the previous district's rows.
     */
    private fun setData(weather: WeatherEntity) {//数据
        //设置加载listview
        var mylist:ListView = findViewById(R.id.FunctionList)
        val myAdapter = ListViewAdapter(this/*上下文对象*/,android.R.layout.activity_list_item, weather.weatherDateList)
        mylist.adapter = myAdapter
        Log.e("weather","fuck"+weather.toString())
        //省份
        var country:TextView = findViewById(R.id.country)
        // The view with id country shows the province, not the country field.
        country.text = weather.province
        //当前温度
        var temp:TextView = findViewById(R.id.temp)
        temp.text = weather.temp
        //天气
        var text_day:TextView = findViewById(R.id.text_day)
        text_day.text = weather.text
        //风向
        var wind_dir:TextView = findViewById(R.id.wind_dir)
        wind_dir.text = weather.wind_dir
        //更新时间
        val timeS = TextUtils.substring(weather.uptime,0,4)+"-"+TextUtils.substring(weather.uptime,4,6)+"-"+TextUtils.substring(weather.uptime,6,8)+"-"+TextUtils.substring(weather.uptime,8,10)+":"+TextUtils.substring(weather.uptime,10,12)
        var updatetimetext:TextView = findViewById(R.id.updatetime)
        updatetimetext.text = timeS
    }


    /**
     * 动态获取定位和存储权限，android 6.0适配
     */
    private fun getPermissions() {
        // Runtime permission checks exist only from API 23 (M); below that nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val permissions =  arrayListOf< String >()
        // Fine and coarse location are added whenever not granted, with no rationale check.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // addPermission returns true when storage is already granted or a rationale is due; only
        // then is a note appended to permissionInfo.
        if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n"
        }
        // Skips the dialog when nothing is missing; all missing permissions go out in one batch.
        if (permissions.size > 0) {
            requestPermissions(permissions.toTypedArray(), SDK_PERMISSION_REQUEST)
        }
        }
    }

    /**
     * Returns true, leaving the list untouched, when the permission is already granted or
     * shouldShowRequestPermissionRationale is true; otherwise it appends the permission and
     * returns false.
     */
    private fun addPermission(permissionsList: ArrayList<String>, permission: String): Boolean {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true
            } else {
                permissionsList.add(permission)
                return false
            }

        } else {
            return true
        }
    }

    /**
     * Results are forwarded unchanged; nothing here reacts to a grant or denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun initGps(){/***** 初始化定位 */
        // Takes the shared LocationService from the application object, so the cast requires WhApp
        // to be the running application class.
        locationService = (application as WhApp).locationService
        locationService?.registerListener(mListener)
        locationService?.start()
    }
    /**
     * Initialized during construction, before onCreate, so it is already set when initGps
     * registers it.
     */
    private val mListener = object:BDAbstractLocationListener() {
        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        public override fun onReceiveLocation(location: BDLocation) {
            // Skips null results and server-side errors; every other result reaches the log.
            if (null != location && location.locType != BDLocation.TypeServerError) {
                // The encoded city name is only logged; it is not passed to initView or
                // g_district_id.
                Log.e("location.getCityCode::",URLEncoder.encode(location.city, "UTF-8"))
            }
        }
        // Both diagnostic callbacks only delegate to the base listener.
        public override fun onConnectHotSpotMessage(s:String, i:Int) {
            super.onConnectHotSpotMessage(s, i);
        }
        public override fun onLocDiagnosticMessage(locType:Int, diagnosticType:Int, diagnosticMessage:String) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }
    }
    /*
     * @see android.app.Activity#onStart()
     */
    override fun onStart() {
        super.onStart()
    }
    /*
     * @see android.app.Activity#onStop()
     */
    override fun onStop() {
        super.onStop()
    }

    //initSelectDistrict
    //初始化下拉区域单选
    fun initSelectDistrict(){
        var btnlist:Button = findViewById(R.id.selectdistrict)
        btnlist.setOnClickListener(object: View.OnClickListener {
            // Toggles the picker panel: GONE becomes VISIBLE, while VISIBLE or INVISIBLE both
            // become GONE.
            override fun onClick(v: View?) {
                val selectView = findViewById<View>(R.id.selectView)
                if (selectView.visibility == View.GONE) {
                    findViewById<View>(R.id.selectView).visibility = View.VISIBLE;
                } else {
                    findViewById<View>(R.id.selectView).visibility = View.GONE;
                }
            }
        })
        //关闭窗口
        var btnclose:ImageButton = findViewById(R.id.close)
        // The close button only hides the panel; it does not change the district.
        btnclose.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                    findViewById<View>(R.id.selectView).visibility = View.GONE;
            }
        })
        //选择完成
        val gridView: GridView = findViewById(R.id.gview)
        // onItemClick uses position as an index into getDistrictData, so DistrictAdapter must show
        // the districts in that same order.
        gridView.adapter = DistrictAdapter(this)
        findViewById<GridView>(R.id.gview).onItemClickListener = object:AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Id is a string, e.g. "440100" becomes 440100; a non-numeric Id would throw
                // NumberFormatException. A fresh list is built on every click.
                val selectItemData = getDistrictData().get(position).Id.toInt();
                findViewById<View>(R.id.selectView).visibility = View.GONE;
                // Hides the panel first, then starts a new fetch; the screen updates only if that
                // request succeeds.
                initView(selectItemData);
            }
        }

    }
    //区域数据
    fun getDistrictData(): List<DistrictData>{
        // Nine fixed districts with six-digit ids held as strings; the first, 110100, matches
        // g_district_id.
        var districtData:MutableList<DistrictData> = mutableListOf()
        //数据源
        districtData.add(DistrictData("北京","110100"))
        districtData.add(DistrictData("上海","310100"))
        districtData.add(DistrictData("广州","440100"))
        districtData.add(DistrictData("天津","120100"))
        districtData.add(DistrictData("深圳","440300"))
        districtData.add(DistrictData("武汉","420100"))
        districtData.add(DistrictData("哈尔滨","230100"))
        districtData.add(DistrictData("乌鲁木齐","650100"))
        districtData.add(DistrictData("重庆","500100"))
        return districtData
    }

    //获取时间转换
    fun getDateToString(milSecond:Long,pattern:String) :String{
        // Treats milSecond as milliseconds since the epoch and formats with the default locale and
        // time zone; an invalid pattern throws IllegalArgumentException.
        val date = Date(milSecond)
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

}
