/*
 * Reads the JSON "acf" object into SliderDetails; this is the only field mapped from that
 * response.
 */
package ir.pribedex.konjed.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sliders {

    @Expose
    @SerializedName("acf")
    SliderDetails sliderDetails;


    public SliderDetails getSliderDetails() {
        return sliderDetails;
    }
}
