package incidentreport;

/**
 * An id with its display name; the spinner shows toString, which is the name.
 */
public class IdNameObject {
    private int id;
    private String name;

    public IdNameObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
