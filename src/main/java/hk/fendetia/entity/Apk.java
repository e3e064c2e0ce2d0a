/*
 * Plain holder for one app's listing data, filled field by field through setters and read back
 * through matching getters. With only the default constructor, every int field starts at 0 and
 * every String field starts at null until it is set. No accessor validates or converts a value.
 * Accessor names keep the field spelling, underscores and capitals included, such as getHk_name
 * and setMAC.
 */
package hk.fendetia.entity;

public class Apk {
    /**
     * Version name and version code are both Strings, so comparing versions needs parsing; the
     * versionCode returned by BaseFragment.getVersion is an int.
     */
    private String version_name;
    /**
     * An unset id reads as 0, which cannot be told apart from a real id of 0.
     */
    private int id;
    private String logo;
    private String  address ;
    private String  hk_name;
    private String  en_name;
    private String  cn_name;
    private String  countrys;
    private String  package_name;
    /**
     * type, label and onekeydown are plain ints with no range checks; whatever value is set is
     * returned unchanged.
     */
    private int     type;
    private String  MAC;
    private String  version_code;
    private String  developer;
    private int     label;
    /**
     * Stored exactly as given; nothing here parses or checks its content.
     */
    private String targetmachine;
    private int onekeydown;

    public int getOnekeydown() {
        return onekeydown;
    }

    public void setOnekeydown(int onekeydown) {
        this.onekeydown = onekeydown;
    }

    public String getTargetmachine() {
        return targetmachine;
    }

    public void setTargetmachine(String targetmachine) {
        this.targetmachine = targetmachine;
    }

    public  int getLabel(){return label;}

    public void  setLabel(int  label)
    {
        this.label = label;
    }



    public String  getDeveloper(){return developer;}

    public void setDeveloper(String developer)
    {
        this.developer = developer;
    }

    /**
     * Lists all sixteen fields. String values are wrapped in single quotes, so an unset one prints
     * as 'null', while ints print bare.
     */
    @Override

    public String toString() {

        return "Apk{" +

                "version_name='" + version_name + '\'' +

                ", id=" + id +

                ", logo='" + logo + '\'' +

                ", address='" + address + '\'' +
                ", hk_name='" + hk_name + '\'' +

                ", en_name='" + en_name + '\'' +

                ", cn_name='" + cn_name + '\'' +

                ", countrys='" + countrys + '\'' +
                ", package_name='" + package_name + '\'' +
                ", type=" + type +
                ", MAC='" + MAC + '\'' +
                ", version_code='" + version_code + '\'' +
                ", developer='" + developer + '\'' +
                ", label=" + label  +
                ", targetmachine='" + targetmachine + '\'' +

                ", onekeydown=" + onekeydown  +
                '}';

    }
    public void  setVersion_name(String  version_name)
    {
        this.version_name  = version_name;
    }
    public void setId(int id)
    {
        this.id  = id;
    }
    public  void setLogo(String logo)
    {
        this.logo  = logo;
    }
    public  void setAddress(String address)
    {
        this.address  = address;
    }
    public  void  setHk_name(String hk_name)
    {
        this.hk_name  = hk_name;
    }
    public  void  setEn_name(String en_name)
    {
        this.en_name  = en_name;
    }
    public  void setCn_name(String cn_name)
    {
        this.cn_name  = cn_name;
    }
    public  void  setCountrys(String  countrys)
    {
        this.countrys  = countrys;
    }

    public  void setType(int type)
    {
        this.type = type;
    }
    public  void setMAC(String MAC)
    {
        this.MAC  = MAC;
    }

    public  void setVersion_code(String version_code)
    {
        this.version_code  = version_code;
    }

    public  String  getVersion_name()
    {
        return  version_name;
    }
    public  int  getId()
    {
        return id;
    }
    public String getLogo()
    {
        return logo;
    }
    public  String   getAddress()
    {
        return address;
    }
    public String getHk_name()
    {
        return hk_name;
    }
    public  String  getEn_name()
    {
        return en_name;
    }
    public  String  getCn_name()
    {
        return cn_name;
    }

    public void  setPackage_name( String    package_name)
    {
        this.package_name  = package_name;
    }
    public String getCountrys()
    {
        return countrys;
    }
    public String getPackage_name()
    {
        return package_name;
    }
    public  int  getType()
    {
        return type;
    }
    public  String  getMAC()
    {
        return MAC;
    }
    public  String  getVersion_code()
    {
        return version_code;
    }

}
