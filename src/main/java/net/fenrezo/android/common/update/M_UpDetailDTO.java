package net.fenrezo.android.common.update;

public class M_UpDetailDTO {
    public String upgrade;// 是否升级
    public String force; // 是否强制升级
    public String upgradeurl;// 升级文件下载路径
    public String ver;// 版本号
    public String upexplain;// 升级说明


}
