/*
 * Holds the gathering configuration in static fields and fills them from the JSON object under the
 * "ice_gather" key. parseConfig reads the scalar settings, the optional strategy and a standalone
 * tunnel collector, then replaces the collector list with what parseCollectors builds from the
 * "col" array. Because apsTunnel is set before the collectors are parsed, it decides whether
 * type-7 entries in that array are used. All of this state is shared static data, and only
 * collectors is a copy-on-write list.
 */
package com.amap.ice.gather;

import com.amap.plugin.info.ApsLocatorColInfo;
import com.amap.plugin.info.BluetoothColInfo;
import com.amap.plugin.info.CollectorInfo;
import com.amap.plugin.info.NmeaColInfo;
import com.amap.plugin.info.SensorColInfo;
import com.amap.plugin.info.SensorInfo;
import com.amap.plugin.info.StgyInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ice 升压采集配置
 */

public class IceGatherConfig {

    public static String name = "";     // 每知道干什么的，就可以当标识用！
    public static int configId = 190000;            // 标识ID
    public static String version = "";              // 标识版本
    public static boolean useBattery = false;       // 是否省电
    public static int cooldown = 180;               // 冷却时间
    public static int unusedFlag = -1;
    public static StgyInfo strategy;                // 策略
    public static CollectorInfo apsTunnel;
    public static int sizeLimit = 65000;        // 采集数据大小限制

    public static int interval = -1;
    public static int highSpeedThreshold = 0;  // 定义高速、低速
    public static int lowSpeedThreshold = 0;
    public static int lowSpeedDistance = 0;    // 低速关闭移动距离
    public static int lowSpeedTime = 0;        // 低速关闭移动时间
    public static String tag;

    /**
     * Iterators over this copy-on-write list see a snapshot, so iterating while parseConfig clears
     * and refills it does not throw, though a reader between clear and addAll sees an empty list.
     */
    public static List<CollectorInfo> collectors = new CopyOnWriteArrayList<>();     // 采集器配置

    /**
     * For example, name "abc" gives "ice_gather_abc".
     */
    public static String getGatherKey() {
        return "ice_gather_" + name;
    }

    /**
     * Builds one CollectorInfo per "col" entry, in array order. A missing array yields an empty
     * list, and any exception, including one from a null argument, is logged and returns the
     * entries parsed before it.
     */
    public static List<CollectorInfo> parseCollectors(JSONObject gatherObject) {
        List<CollectorInfo> colConfigList = new ArrayList<>();
        try {
            JSONArray collectorArray = gatherObject.optJSONArray("col");
            if (collectorArray == null) {
                return colConfigList;
            }
            for (int i = 0; i < collectorArray.length(); i++) {
                JSONObject object = collectorArray.getJSONObject(i);
                int type = object.optInt("type");
                // Size defaults to 3 and is raised to at least 3: 1 becomes 3, while 5 stays 5.
                int size = object.optInt("size", 3); // 最少为3
                if (size <= 3) {
                    size = 3;
                }
                CollectorInfo collectorInfo = null;
                if (type == 8) {
                    SensorColInfo info = new SensorColInfo();
                    // getJSONArray throws when "sensor" is missing, which ends parsing of this
                    // entry and all later ones.
                    JSONArray sensorArray = object.getJSONArray("sensor");
                    for (int j = 0; j < sensorArray.length(); j++) {
                        JSONObject sensorInfo = sensorArray.getJSONObject(j);
                        SensorInfo sensor = new SensorInfo();
                        sensor.sensorType = sensorInfo.optInt("type");
                        sensor.frequency = sensorInfo.optInt("frequecy"); // 配置是频率，采集器使用的是采样间隔，这里进行转换
                        if (sensor.frequency != 0) {
                            // Turns a rate into an interval: 50 becomes 1000000 / 50 = 20000, and
                            // 0 is kept as it is to avoid dividing by zero.
                            sensor.frequency = 1000000 / sensor.frequency;
                        }
                        sensor.event = sensorInfo.optInt("event");
                        sensor.isCache = sensorInfo.optBoolean("cache");
                        info.colSensorList.add(sensor);
                    }
                    collectorInfo = info;
                } else if (type == 4) {
                    NmeaColInfo info = new NmeaColInfo();
                    info.nmea = object.optString("nmea");
                    collectorInfo = info;
                } else if (type == 7) {
                    if (apsTunnel == null) { // 如果已经存在隧道采集器，后面的就在数组中忽略
                        // This loop does not set apsTunnel, so when none was configured every
                        // type-7 entry is parsed and added.
                        collectorInfo = parseApsTunnel(object);
                    } else {
                        continue;
                    }
                } else if (type == 9) {
                    BluetoothColInfo info = new BluetoothColInfo();
                    info.scanType = object.optInt("scanType", 3);
                    info.scanTime = object.optInt("scanTime", info.scanTime);
                    collectorInfo = info;
                } else {
                    // Unknown types still get a plain CollectorInfo carrying their type and size.
                    collectorInfo = new CollectorInfo();
                }
                collectorInfo.type = type;
                collectorInfo.size = size;
                colConfigList.add(collectorInfo);
            }
        } catch (Exception e) {
            Logger.warn("ice_gather", "云控配置异常:" + e.getMessage() + "," + ((gatherObject != null) ? gatherObject.toString() : "null"));
        }
        return colConfigList;
    }

    /**
     * Starts from the defaults of a new ApsLocatorColInfo and overrides each string only with a
     * non-empty value, while interval takes any integer that is present.
     */
    private static CollectorInfo parseApsTunnel(JSONObject object) {
        ApsLocatorColInfo collectorInfo = new ApsLocatorColInfo();
        String version = object.optString("ver", collectorInfo.protocolVersion);
        if (!LocationUtil.isEmpty(version)) { // 只在有效时更新
            collectorInfo.protocolVersion = version;
        }
        String src = object.optString("src", collectorInfo.apsSource);
        if (!LocationUtil.isEmpty(src)) {
            collectorInfo.apsSource = src;
        }
        String license = object.optString("license", collectorInfo.license);
        if (!LocationUtil.isEmpty(license)) {
            collectorInfo.license = license;
        }
        collectorInfo.intervalTime = object.optInt("interval", collectorInfo.intervalTime);
        return collectorInfo;
    }

    public static boolean parseConfig(JSONObject config) {
        try {
            // Returns false and changes nothing when the key is absent.
            if (!config.has("ice_gather")) {
                return false;
            }
            JSONObject gatherObject = config.optJSONObject("ice_gather");
            // name, id and ver are required: a missing one throws, is caught below and returns
            // false, but fields assigned before it keep their new values.
            name = gatherObject.getString("name");
            configId = gatherObject.getInt("id");
            version = gatherObject.getString("ver");
            // Unlike the other optional fields, battery falls back to false rather than to its
            // current value.
            useBattery = gatherObject.optBoolean("battery", false);
            cooldown = gatherObject.optInt("cd", cooldown);
            interval = gatherObject.optInt("interval", interval);
            highSpeedThreshold = gatherObject.optInt("lspeedH", highSpeedThreshold);
            lowSpeedThreshold = gatherObject.optInt("lspeedL", lowSpeedThreshold);
            lowSpeedDistance = gatherObject.optInt("ldis", lowSpeedDistance);
            lowSpeedTime = gatherObject.optInt("ltime", lowSpeedTime);

            JSONObject stgyObject = gatherObject.optJSONObject("stgy");
            if (stgyObject != null) {
                // 策略不为空，才赋值策略
                strategy = new StgyInfo(stgyObject);
            }
            JSONObject apsObject = gatherObject.optJSONObject("apsUpTunnel");
            // Left unchanged when this object is absent, so a tunnel from an earlier config still
            // suppresses type-7 collector entries.
            if (apsObject != null) {
                apsTunnel = parseApsTunnel(apsObject); // 独立字段配置隧道信息
            }

            // parseCollectors catches its own exceptions, so from here the list is replaced even
            // when only some entries parsed.
            collectors.clear();
            collectors.addAll(parseCollectors(gatherObject));
            return true;
        } catch (Exception e) {
            Logger.warn("ice_gather", "云控配置异常:" + e.getMessage() + "," + ((config != null) ? config.toString() : "null"));
        }
        return false;
    }
}
