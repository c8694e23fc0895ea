/*
 * Plain mutable holder for a name and value string pair; fields a constructor leaves out stay null
 * until their setter is called.
 */
package helperClass;

public class NameValueModel {
    private String Name;
    private String Value;

    public NameValueModel(String Name, String Value) {
        this.Name=Name;
        this.Value = Value;
    }

    public NameValueModel(String Name) {
        this.Name=Name;
    }

    public NameValueModel() {
    }

    public String getName() {
        return Name;
    }
    public void setName(String _Name) {
        this.Name =_Name;
    }

    public String getValue() {
        return Value;
    }
    public void setValue(String _Value) {
        this.Value =_Value;
    }
}
