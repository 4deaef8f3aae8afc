/*
 * Describes a category. The JSON fields description, id, name and slug are read by Gson and have
 * only getters, so they cannot change after parsing. The config fields carry no JSON annotations
 * and are filled in through setters once the object exists. Those config values then hold display
 * data such as image, colours, height, margins, image position and a priority. configSlug can be
 * set but has no getter here.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {
    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("slug")
    private String slug;

    private String configSlug;
    private String configImage;
    private String configColor;
    /**
     * Int config fields such as height and the margins stay 0 until their setter is called.
     */
    private int configHeight;
    private int configMarginRight;
    private int configMarginLeft;
    private String configBorderColor;
    /**
     * Colour values are plain strings; this class does not parse or check them.
     */
    private String configTextColor;

    public String getConfigTextColor() {
        return configTextColor;
    }

    public void setConfigTextColor(String configTextColor) {
        this.configTextColor = configTextColor;
    }

    public String getConfigBorderColor() {
        return configBorderColor;
    }

    public void setConfigBorderColor(String configBorderColor) {
        this.configBorderColor = configBorderColor;
    }

    /**
     * Defaults to 0 when never set; nothing in this class reads it apart from its getter.
     */
    private int configPriority;

    public int getConfigMarginRight() {
        return configMarginRight;
    }

    public void setConfigMarginRight(int configMarginRight) {
        this.configMarginRight = configMarginRight;
    }

    public int getConfigMarginLeft() {
        return configMarginLeft;
    }

    public void setConfigMarginLeft(int configMarginLeft) {
        this.configMarginLeft = configMarginLeft;
    }

    public void setConfigColor(String configColor) {
        this.configColor = configColor;
    }

    /**
     * Stored as a free string with no check on allowed values.
     */
    private String configImgPosition;

    public int getConfigPriority() {
        return configPriority;
    }

    public void setConfigPriority(int configPriority) {
        this.configPriority = configPriority;
    }

    public void setConfigSlug(String configSlug) {
        this.configSlug = configSlug;
    }



    public String getConfigImage() {
        return configImage;
    }

    public void setConfigImage(String configImage) {
        this.configImage = configImage;
    }

    public String getConfigColor() {
        return configColor;
    }

    public int getConfigHeight() {
        return configHeight;
    }

    public void setConfigHeight(int configHeight) {
        this.configHeight = configHeight;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getConfigImgPosition() {
        return configImgPosition;
    }

    public void setConfigImgPosition(String configImgPosition) {
        this.configImgPosition = configImgPosition;
    }
}
