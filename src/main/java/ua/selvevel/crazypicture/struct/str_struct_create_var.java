/*
 * Describes one creation option: an id, a title and an int res value, set once in the constructor.
 */
package ua.selvevel.crazypicture.struct;

public class str_struct_create_var {
    private int id;
    private String title;
    private int res;

    /**
     * Five option ids; the constructor accepts any int without checking it against them.
     */
    public final static int ID_PICTURE = 1;
    public final static int ID_ANIMATION = 2;
    public final static int ID_QUOTE = 3;
    public final static int ID_YOUTUBE = 4;
    public final static int ID_COUB = 5;

    public str_struct_create_var(int id, String title, int res){
        this.id = id;
        this.title = title;
        this.res = res;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getRes() {
        return res;
    }
}
