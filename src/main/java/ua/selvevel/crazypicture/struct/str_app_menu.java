/*
 * Describes one menu entry: id, label, int icon value, divider flag, a TYPE_ category and a target
 * class, all fixed by the constructor and only read back.
 */
package ua.selvevel.crazypicture.struct;

public class str_app_menu {
    private int ID;
    private String name;
    private int icon;
    private boolean divider;
    private int type;

    /**
     * Values for type; the constructor stores whatever int it is given without checking it against
     * these.
     */
    public static final int TYPE_PROFILE = 0;
    public static final int TYPE_NOREG = 1;
    public static final int TYPE_NORMAL = 2;

    private Class<?> activity;

    public str_app_menu(int ID, String name, int icon, boolean divider, int type, Class<?> activity) {
        this.ID = ID;
        this.name = name;
        this.icon = icon;
        this.divider = divider;
        this.type = type;
        this.activity = activity;
    }

    public int getIcon() {
        return icon;
    }

    public int getID() {
        return ID;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isDivider() {
        return divider;
    }

    public Class<?> getActivity() {
        return activity;
    }
}
