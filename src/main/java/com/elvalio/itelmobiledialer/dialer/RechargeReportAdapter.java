/*
 * Binds the recharge history list to an AdapterView, with one row layout per RechargeReportItem
 * showing its date, amount and description. It reads the list it was given by reference, so rows
 * appended elsewhere appear only after notifyDataSetChanged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobiledialer.vivatel_60188.R;

import java.util.ArrayList;

/** Shows the shared list of recharge rows. The list is changed only on the UI thread. */
final class RechargeReportAdapter extends BaseAdapter {
    final Activity activity;
    final LayoutInflater inflater;
    /**
     * The same list the loader appends to; it is not copied here.
     */
    final ArrayList<RechargeReportItem> items;

    RechargeReportAdapter(Activity activity, LayoutInflater inflater, ArrayList<RechargeReportItem> items) {
        this.activity = activity;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder;
        // Rows are recycled. A reused view brings its holder back through the tag.
        if (convertView == null) {
            // Inflated with attachToRoot false: the parent supplies the layout params, and the
            // AdapterView attaches the row itself.
            convertView = this.inflater.inflate(R.layout.recharge_report_row, parent, false);
            holder = new ReportViewHolder();
            holder.dateView = convertView.findViewById(R.id.report_date);
            holder.amountView = convertView.findViewById(R.id.report_amount);
            holder.descriptionView = convertView.findViewById(R.id.report_description);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }

        RechargeReportItem item = this.items.get(position);
        holder.dateView.setText(item.date);
        holder.amountView.setText(item.amount);
        holder.descriptionView.setText(item.description);

        return convertView;
    }

    /**
     * Caches the three text views so that a recycled row skips findViewById.
     */
    private static final class ReportViewHolder {
        TextView dateView;
        TextView amountView;
        TextView descriptionView;
    }
}
