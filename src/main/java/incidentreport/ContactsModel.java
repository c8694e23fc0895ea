/*
 * Mutable data holder for several kinds of contact records: groups, entries in a group tree, and
 * contacts with their SMS and email flags. Each constructor fills a different subset of fields and
 * leaves the rest at Java defaults (0, null, false). A getter for a field the chosen constructor
 * did not set therefore returns that default. getName and setName read and write the same field as
 * getContactGroupname and setContactGroupname.
 */
package incidentreport;

public class ContactsModel {
    /**
     * Set only by the five-argument constructor that takes parentId, by the nine-argument
     * constructor, or by setCode.
     */
    private String code;
    /**
     * Also stores the name passed to the constructor that takes parentId, id, code and name.
     */
    private String contactGroupname;
    private int id;
    private int parentId;
    private int count;
    private int parentGroupId;
    private int contactGroupId;
    private int contactTypeId;
    private int contactId;
    private int fieldId;
    private int fieldGroupId;
    private String value;
    private String defaultValue;
    /**
     * The SMS and email flags and their disable counterparts are kept as strings, and this class
     * does not interpret their contents.
     */
    private String isEmail;
    private String isSms;
    private String smsDisable;
    private String emailDisable;
    /**
     * Starts false after every constructor, and only setChanged alters it.
     */
    private boolean isChanged;
    private int refRowId;
    private int contactGroupMappingId;
    private String contactName;
    /**
     * Package-private, unlike the other fields, so code in incidentreport can read it without the
     * getter.
     */
    String designation;


    /**
     * Builds a group with a count; id, parentId and every contact field stay at their defaults.
     */
    public ContactsModel(int contactGroupId, String contactGroupname, int count)
    {
        this.contactGroupId = contactGroupId;
        this.contactGroupname = contactGroupname;
        this.count = count;
    }

    /**
     * Same as the constructor above, but count stays 0.
     */
    public ContactsModel(int contactGroupId,String contactGroupname)
    {
        this.contactGroupId = contactGroupId;
        this.contactGroupname = contactGroupname;
    }

    /**
     * Stores the group under id rather than contactGroupId, so getContactGroupId returns 0 for
     * objects built here.
     */
    public ContactsModel(int id ,String contactGroupname, int  parentGroupId, int contactTypeId)
    {
        this.id = id;
        this.contactGroupname = contactGroupname;
        this.parentGroupId = parentGroupId;
        this.contactTypeId = contactTypeId;
    }
    /**
     * The parameter order matches the ContactsGroup columns PARENT_ID, ID, CODE, NAME and COUNT.
     */
    public ContactsModel(int parentId, int id,String code,String name,int count)
    {
        this.parentId=parentId;
        this.id=id;
        this.code=code;
        this.contactGroupname =name;
        this.count=count;
    }

    /**
     * The parameter order differs from the field order: code comes third, after
     * contactGroupMappingId. contactGroupMappingId and refRowId share names with the
     * IncidentNotification columns GROUP_MAPPING_ID and REF_ROW_ID.
     */
    public ContactsModel(int refRowId,int contactGroupMappingId,String code,String contactName,String designation, String isSms, String isEmail,String smsDisable,String emailDisable)
    {
        this.refRowId = refRowId;
        this.code = code;
        this.contactGroupMappingId = contactGroupMappingId;
        this.contactName=contactName;
        this.isSms =isSms;
        this.isEmail=isEmail;
        this.designation=designation;
        this.smsDisable=smsDisable;
        this.emailDisable=emailDisable;
    }

    /**
     * Here refRowId comes fourth, between isSms and isEmail, unlike the nine-argument constructor;
     * the disable flags, code and mapping id stay unset.
     */
    public ContactsModel(String contactName,String designation, String isSms, int refRowId,String isEmail)
    {
        this.contactName=contactName;
        this.refRowId = refRowId;
        this.isSms =isSms;
        this.isEmail=isEmail;
        this.designation=designation;
    }
    public String getSmsDisable() {
        return smsDisable;
    }

    public void setSmsDisable(String smsDisable) {
        this.smsDisable = smsDisable;
    }

    public String getEmailDisable() {
        return emailDisable;
    }

    public void setEmailDisable(String emailDisable) {
        this.emailDisable = emailDisable;
    }


    public int getRefRowId() {
        return refRowId;
    }

    public void setRefRowId(int refRowId) {
        this.refRowId = refRowId;
    }

    public int getContactGroupMappingId() {
        return contactGroupMappingId;
    }

    public void setContactGroupMappingId(int contactGroupMappingId) {
        this.contactGroupMappingId = contactGroupMappingId;
    }


    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Reads contactGroupname, the same field that getContactGroupname returns.
     */
    public String getName() {
        return contactGroupname;
    }

    public void setName(String name) {
        this.contactGroupname = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getContactGroupId() {
        return contactGroupId;
    }

    public void setContactGroupId(int contactGroupId) {
        this.contactGroupId = contactGroupId;
    }

    public int getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(int parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public int getContactTypeId() {
        return contactTypeId;
    }

    public void setContactTypeId(int contactTypeId) {
        this.contactTypeId = contactTypeId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldGroupId() {
        return fieldGroupId;
    }

    public void setFieldGroupId(int fieldGroupId) {
        this.fieldGroupId = fieldGroupId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getContactGroupname() {
        return contactGroupname;
    }

    public void setContactGroupname(String contactGroupname) {
        this.contactGroupname = contactGroupname;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getIsEmail() { return isEmail;}

    public void setIsEmail(String isEmail) {
        this.isEmail = isEmail;
    }

    public String getIsSms() {
        return isSms;
    }

    public void setIsSms(String isSms) {
        this.isSms = isSms;
    }

    public String getDesignation() {
        return designation;
    }
    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
