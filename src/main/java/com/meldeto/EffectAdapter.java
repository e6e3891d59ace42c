package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apptech.labs.picmixfree.R;

/**
 * EffectAdapter class used to populate a page of 16 effect names. Either the
 * first or the second half of the effect list is shown.
 */

public final class EffectAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private String[] effectNames = {"Contrast", "Invert", "Pixelation", "Hue", "Gamma", "Brightness",
            "Sepia", "Grayscale", "Sharpness", "Emboss", "Posterize", "Saturation", "Highlight Shadow",
            "Monochrome", "RGB", "White Balance", "Vignette", "ToneCurve", "Lookup (Amatorka)", "Gaussian Blur",
            "Box Blur", "Dilation", "RGB Dilation", "Sketch", "Toon", "Smooth Toon", "Bulge Distortion",
            "Haze", "Swirl", "False Color", "Color Balance", "Levels Min (Mid Adjust)"};
    private Context context;
    private Boolean showFirstPage; // true shows the first 16 effects, false the last 16

    final class EffectViewHolder {
        TextView label;
    }

    /**
     * showFirstPage picks the page: true shows effects 0 to 15, false shows effects 16 to 31.
     */
    public EffectAdapter(Context context, boolean showFirstPage) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showFirstPage = showFirstPage;
    }

    @Override
    public int getCount() {
        // Always 16, half of the 32 names, so effectNames must keep exactly 32 entries or the
        // second page reads past its end.
        return 16;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EffectViewHolder holder;
        // A recycled row keeps its holder in the tag, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.effect_layout, parent, false);
            holder = new EffectViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (EffectViewHolder) convertView.getTag();
        }
        if (showFirstPage) { // first page: the effect index is the position
            holder.label.setText(effectNames[position]);
            convertView.setId(position);
        } else { // second page: the effect index is offset by 16
            holder.label.setText(effectNames[position + 16]);
            // The view id carries the absolute effect index, e.g. position 3 on the second page
            // gets id 19.
            convertView.setId(position + 16);
        }
        return convertView;
    }
}
