/*
 * A data holder in which every field is a public String, including numeric values such as blood
 * pressure, weight and abdominal girth. No parsing or validation happens here, so callers must
 * convert the text before comparing or computing values.
 */
package com.obmevo.palmhealth.bean;

public class CQ_Maternal {
    public String id;//ID
    public String djbh;//登记编号
    public String sfrq;//随访日期
    public String gwpd;//高危评定
    /**
     * Kept as text like its diastolic partner below, so values such as "120" sort and compare as
     * strings unless they are converted first.
     */
    public String ssy;//收缩压
    public String szy;//舒张压
    public String tz;//体重
    public String zs;
    public String fw;//腹围
    public String gwys;//高危因数
    public String gwysmc;
    public String qtgwys;
    public String dqyz;
    public String zgrq;
    public String zzyy;
    public String zzjgjks;
    public String txl;//胎心率
    public String taiwei;//胎位
    public String ndb;
    public String xhdb;//血红蛋白
    public String bjzd;
    public String xlgd;
    public String gwpff;
    public String gwpfj;
    public String zzqk;//转诊情况
    public String hsyz;
    public String zfbz;
    public String cqjcdw;
    public String qtfzjc;
    public String xcsfrq;

    public String sfcs;
    public String fl;//分类
    public String sfysxm;
    public String ybqjl;
    public String szqtxs;
    public String ndbqtxs;
    public String flycxs;
    public String jsyqxjjl;

    public String hsyzts;
    public String dqyzts;
    public String sfys;
    public String gg;
    public String xgr;//修改人
    public String ssfa;
    public String documenttype;
    public String bdwzd;
    public String bjzdqtxs;
    public String cqjcdwmc;
    public String lrr;
    public String lrrq;

    public String sz;

}
