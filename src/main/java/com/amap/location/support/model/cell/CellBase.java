/*
 * Base class for one observed cell. It keeps the fields common to every radio type (country and
 * network codes as strings, signal values, update times, and the main-cell and API flags) and
 * leaves validity, copying and the ID text to subclasses. getCellCode and getCellIdentity pick the
 * area code and cell ID out of whichever subclass the object is. toIdString prefixes the subclass
 * ID text with the API flag to form a cluster key.
 */
package com.amap.location.support.model.cell;

import com.amap.location.support.log.Logger;
import java.io.Serializable;

/**
 * 基站信息基类
 */
public abstract class CellBase implements Serializable {

    /**
     * 移动国家代码
     */
    public String mcc = "";

    /**
     * 移动网络号
     */
    public String mnc = "";

    /**
     * 信号强度
     */
    public int signalStrength = 99;

    /**
     * 基站强度
     */
    public int asuLevel = Integer.MAX_VALUE;

    /**
     * 最后一次更新本地系统时间
     */
    public long lastUpdateSystemMills = 0;

    /**
     * 最后一次更新基站的UTC时间
     */
    public long lastUpdateUtcMills = 0;


    /**
     * 基站时间戳，默认为0
     */
    public int age = 0;

    /**
     * 主基站标志，true 主基站 ，false 非主基站
     */
    public boolean main;

    /**
     * 新接口标志
     */
    public boolean newApi = true;

    /**
     * 默认构造函数
     */
    public CellBase() {
    }

    /**
     * 构造函数，初始化是否是主基站和接口标志
     *
     * @param isMain true: 主基站, false: 非主基站
     * @param isApi  接口标志
     */
    public CellBase(boolean isMain, boolean isApi) {
        this.main = isMain;
        this.newApi = isApi;
    }

    /**
     * 检测CELL数据是否合法
     */
    public abstract boolean isValid();


    /**
     * 获取MCC, 转换成INT
     *
     * @return MCC, on success and 0 or failure
     */
    public int getMcc() {
        // With the default empty mcc, or any non-numeric text, this returns 0 instead of throwing;
        // "460" gives 460.
        return parseIntOrZero(mcc);
    }

    /**
     * 设置MCC
     */
    public void setMcc(int mcc) {
        this.mcc = String.valueOf(mcc);
    }

    /**
     * 获取MNC，转换成INT
     *
     * @return MNC, on success and 0 or failure
     */
    public int getMnc() {
        return parseIntOrZero(mnc);
    }

    /**
     * 设置MNC
     */
    public void setMnc(int mnc) {
        this.mnc = String.valueOf(mnc);
    }

    /**
     * 获取CellCode，GSM对应LAC，CDMA对应Network ID，LTE对应TAC，WCDMA对应LAC
     *
     * @return 获取小区的位置编码CELLCODE
     */
    public long getCellCode() {
        // Tests the subclasses in a fixed order and takes the first match. A subclass outside
        // these five returns 0, and for CellNr the result is tac.
        long code = 0;
        if (this instanceof CellGsm) {
            code = (((CellGsm) this).lac);
        } else if (this instanceof CdmaCellData) {
            code = (((CdmaCellData) this).nid);
        } else if (this instanceof CellWcdma) {
            code = (((CellWcdma) this).lac);
        } else if (this instanceof CellCdma) {
            code = (((CellCdma) this).tac);
        } else if (this instanceof CellNr) {
            code = (((CellNr) this).tac);
        }
        return code;
    }

    /**
     * 获取CellIdentity，定位基站时基站Cell的id
     */
    public long getCellIdentity() {
        long cid = 0;
        if (this instanceof CellGsm) {
            cid = (((CellGsm) this).cid);
        } else if (this instanceof CdmaCellData) {
            cid = (((CdmaCellData) this).bid);
        } else if (this instanceof CellWcdma) {
            cid = (((CellWcdma) this).cid);
        } else if (this instanceof CellCdma) {
            cid = (((CellCdma) this).ci);
        } else if (this instanceof CellNr) {
            cid = (((CellNr) this).nci);
        }
        return cid;
    }

    /**
     * Any parse failure, including null or text such as "46a", is logged and turned into 0, so
     * callers cannot tell a failure from a real 0.
     */
    private static int parseIntOrZero(String str) {
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return value;
    }

    /**
     * 拷贝基站信息
     */
    public void copyFrom(CellBase other) {
        // Copies only the shared base fields, including main and newApi. Subclass fields such as
        // tac or nci must be set by the caller, as CellNr.duplicate does after calling this.
        if (other != null) {
            this.mcc = other.mcc;
            this.mnc = other.mnc;
            this.signalStrength = other.signalStrength;
            this.asuLevel = other.asuLevel;
            this.lastUpdateSystemMills = other.lastUpdateSystemMills;
            this.lastUpdateUtcMills = other.lastUpdateUtcMills;
            this.age = other.age;
            this.main = other.main;
            this.newApi = other.newApi;
        }
    }

    /**
     * 转换成簇 ID，格式为 接口标志#基站ID串
     *
     * @return 返回簇ID
     */
    public String toIdString() {
        // Example: a CellNr with newApi true, mcc "460", mnc "0", tac 4096 and nci 12345 gives
        // "1#6#460#0#4096#12345". A null or empty base string yields "" with no flag prefix.
        String cellIdString = toIdStringBase();
        if (cellIdString == null || cellIdString.length() <= 0) {
            return "";
        }
        return (newApi ? 1 : 0) + "#" + cellIdString;
    }

    /**
     * 复制函数
     */
    public abstract CellBase duplicate();

    /**
     * 转换成簇 ID
     */
    public abstract String toIdStringBase();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the subclass duplicate, so the result keeps the concrete cell type.
        return duplicate();
    }

    @Override
    public String toString() {
        return "AmapCell{" +
                "mcc=" + mcc +
                ", mnc=" + mnc +
                ", signalStrength=" + signalStrength +
                ", asulevel=" + asuLevel +
                ", lastUpdateSystemMills=" + lastUpdateSystemMills +
                ", lastUpdateUtcMills=" + lastUpdateUtcMills +
                ", age=" + age +
                ", main=" + main +
                ", newapi=" + newApi +
                '}';
    }
}
