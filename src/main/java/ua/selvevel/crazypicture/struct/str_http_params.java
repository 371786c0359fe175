/*
 * Describes one request parameter as text or a file part: the constructor chosen sets type and
 * stores a String or a byte array in the shared Object value.
 */
package ua.selvevel.crazypicture.struct;

public class str_http_params {
    private String name;
    private Object value;
    private String contentType;
    private int type;

    public static final int TYPE_STRING = 0;
    public static final int TYPE_FILE = 1;

    public static final String CONTENT_TYPE_IMAGE = "image/jpeg";
    public static final String CONTENT_TYPE_STRING = "";

    /**
     * Text parameters leave contentType null.
     */
    public str_http_params(String name, String value){
        this.name = name;
        this.value = value;
        this.type = TYPE_STRING;
    }

    public str_http_params(String name, byte[] value, String contentType){
        this.name = name;
        this.value = value;
        this.type = TYPE_FILE;
        this.contentType = contentType;
    }

    public int getType() {
        return type;
    }

    /**
     * A String when getType is TYPE_STRING, a byte[] when it is TYPE_FILE; callers cast by type.
     */
    public Object getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public static int getTypeFile() {
        return TYPE_FILE;
    }
}
