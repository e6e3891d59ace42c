/*
 * RecyclerView adapter that lists 32 fixed effect labels and passes clicks to an
 * OnItemClickListener. onBindViewHolder sets each row's text to labels[i] and its view id to i.
 * onClick hands the clicked view to the listener with position and id both 0, so the listener must
 * read the index from the view's id.
 */
package com.meldeto;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.apptech.labs.picmixfree.R;

/**
 * TextAdapter class used to populate a list of all effect names. Clicks are
 * forwarded to an {@link AdapterView.OnItemClickListener}.
 */

public final class TextAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * The index of a label here is the value a click reports through the view id.
     */
    private String[] labels = {"Contrast", "Invert", "Pixelation", "Hue", "Gamma", "Brightness",
            "Sepia", "Grayscale", "Sharpness", "Emboss", "Posterize", "Saturation", "Highlight Shadow",
            "Monochrome", "RGB", "White Balance", "Vignette", "ToneCurve", "Lookup (Amatorka)", "Gaussian Blur",
            "Box Blur", "Dilation", "RGB Dilation", "Sketch", "Toon", "Smooth Toon", "Bulge Distortion",
            "Haze", "Swirl", "False Color", "Color Balance", "Levels Min (Mid Adjust)"};

    private AdapterView.OnItemClickListener itemClickListener;

    public TextAdapter(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simpletext, parent, false);
        // Overwritten with the row index in onBindViewHolder.
        v.setId(0);
        return new TextViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        // The row index travels only in the view's id; the position and id arguments are always 0.
        itemClickListener.onItemClick(null, v, 0, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TextViewHolder holder = (TextViewHolder) viewHolder;
        holder.label.setText(labels[i]);
        holder.itemView.setId(i);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // Matches the length of labels; a larger count would index past the end of the array.
        return 32;
    }

    public final class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public View itemView;

        public TextViewHolder(View v) {
            super(v);
            itemView = v;
            label = (TextView) v.findViewById(R.id.text);
        }
    }
}
