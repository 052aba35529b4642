package zenvodex.androidapp.com.miscellaneousbayans;

/**
 * One row of the dars list: its index as id, its name and its duration as shown.
 */
public class DarsItem {
    /**
     * The index of this dars in dars_names; rows are built in that order, so it also equals the
     * row's list position.
     */
    private final int id;
    private final String name;
    private final String duration;

    public DarsItem(int id, String name, String duration) {
        this.id = id;
        this.name = name;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }
}
