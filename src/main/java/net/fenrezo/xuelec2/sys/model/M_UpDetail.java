/*
 * Plain mutable holder for one upgrade description: six String fields, each read and written
 * through a getter and setter that pass the value through unchanged, with no validation or
 * defaults, so every field stays null until set.
 */
package net.fenrezo.xuelec2.sys.model;

public class M_UpDetail {

    private String ver;             // 当前想要升级到的版本号
    private String upexplain;       // 升级说明
    /**
     * Flags are kept as raw text; nothing here parses them, so callers must interpret the values
     * themselves.
     */
    private String upgrade;         // 升级标记
    private String force;           // 兼容处理
    private String upgradeurl;      // 升级包地址
    private String guideurl;        // 操作指导地址

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUpexplain() {
        return upexplain;
    }

    public void setUpexplain(String upexplain) {
        this.upexplain = upexplain;
    }

    public String getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getUpgradeurl() {
        return upgradeurl;
    }

    public void setUpgradeurl(String upgradeurl) {
        this.upgradeurl = upgradeurl;
    }

    public String getGuideurl() {
        return guideurl;
    }

    public void setGuideurl(String guideurl) {
        this.guideurl = guideurl;
    }
}
