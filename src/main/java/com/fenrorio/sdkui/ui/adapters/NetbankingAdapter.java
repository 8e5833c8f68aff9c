/*
 * Lists netbanking banks by name and filters them by a typed prefix. The adapter keeps the full
 * list in allOptions and the currently shown list in displayedOptions, and both start as the same
 * list. The inner filter always searches allOptions, then swaps displayedOptions for its result,
 * tells the NetbankListener about the new list and refreshes the RecyclerView, so positions passed
 * to getOption refer to the filtered list.
 */
package com.fenrorio.sdkui.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.citrus.sdk.payment.NetbankingOption;
import com.fenrorio.sdkui.R;

import java.util.ArrayList;
import java.util.List;

public class NetbankingAdapter extends RecyclerView.Adapter<NetbankingAdapter.NetbankViewHolder> implements Filterable {

    NetbankListener listener;

    public interface NetbankListener{
        void onListChanged(List<NetbankingOption> list);
    }
    private List<NetbankingOption> displayedOptions;
    private List<NetbankingOption> allOptions;

    private final NetbankingFilter filter;

    public NetbankingAdapter(List<NetbankingOption> options, NetbankListener listener) {
        this.displayedOptions = options;
        this.listener = listener;
        filter = new NetbankingFilter(this, this.listener);
        this.allOptions = options;
    }

    static class NetbankViewHolder extends RecyclerView.ViewHolder{
        TextView bankName;
        NetbankViewHolder(View view){
            super(view);
            bankName = (TextView)view.findViewById(R.id.contact_name);
        }

    }

    public NetbankViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_row_details, parent, false);
        return new NetbankViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void bindHolder(NetbankViewHolder holder, int position) {
        holder.bankName.setText(displayedOptions.get(position).getBankName());
    }

    @Override
    public int getItemCount() {
        return displayedOptions.size();
    }

    /**
     * Indexes the displayed, possibly filtered list, so a row position maps to the bank shown on
     * that row rather than to the full list.
     */
    public NetbankingOption getOption(int position){
        return displayedOptions.get(position);
    }

    @Override
    public void onBindViewHolder(NetbankViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public NetbankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    private class NetbankingFilter extends Filter {
        private NetbankingAdapter adapter;
        NetbankListener listener;

        private NetbankingFilter(NetbankingAdapter adapter, NetbankListener listener) {
            super();
            this.adapter = adapter;
            this.listener = listener;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // The emptiness check comes before trimming: a query of only spaces trims to an empty
            // prefix, which every name starts with, so all banks are copied into a new list.
            if(charSequence.length()>0){
                List<NetbankingOption> filteredOptions = new ArrayList<NetbankingOption>();
                synchronized (this) {
                    final String filterLCSearch = charSequence.toString().toLowerCase().trim();
                    for(NetbankingOption netbankingOption: allOptions){
                        // Matching is a case-insensitive prefix test on the bank name: query " St"
                        // becomes "st", which keeps "Stone Bank" but not "First Bank".
                        if(netbankingOption.getBankName().toLowerCase().startsWith(filterLCSearch)){
                            filteredOptions.add(netbankingOption);
                        }
                    }
                }
                System.out.println("Count Number "+filteredOptions.size());
                results.values = filteredOptions;
                results.count = filteredOptions.size();
            }else {
                results.count = allOptions.size();
                results.values = allOptions;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread, so the list swap and the notify happen where RecyclerView
            // expects them; the listener receives the same list object that becomes
            // displayedOptions.
            System.out.println("Count Number 2 "+((List<NetbankingOption>) filterResults.values).size());
            displayedOptions = (List<NetbankingOption>) filterResults.values;
            listener.onListChanged((List<NetbankingOption>) filterResults.values);
            notifyDataSetChanged();
        }
    }
}
