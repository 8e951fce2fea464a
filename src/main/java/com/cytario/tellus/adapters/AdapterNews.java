/*
 * Shows news items as rows with a title and a date, with odd rows grey and even rows white.
 */
package com.cytario.tellus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.datastructures.News;

import java.util.ArrayList;

public class AdapterNews extends ArrayAdapter<News> {

    private Context context;

    private ArrayList<News> arrayListNews;

    public AdapterNews(Context context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);

        this.arrayListNews = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // A new row is inflated on every call and any recycled convertView is discarded.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tellus_row_news, null);

            // Example: position 3 is grey and position 4 is white.
            if (position % 2 == 1) {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#ffffff"));
            }

            News news = arrayListNews.get(position);

            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);

            textViewTitle.setText(news.getTitle());
            // The date text is shown exactly as the News object holds it, with no parsing or
            // formatting.
            textViewDate.setText(news.getDate());

        } catch (Exception e) {

        }

        // On any exception the row built so far is returned and the error is dropped.
        return convertView;
    }
}
