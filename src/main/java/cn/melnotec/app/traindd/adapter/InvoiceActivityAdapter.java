/*
 * Lists Invoice records, one row per entry, writing five invoice strings into the row's TextViews.
 * Both the constructor and updateData pass through setList, which turns null into an empty list,
 * so getCount always has a list to measure.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.Invoice;
import cn.melnotec.app.traindd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票管理适配器
 */
public class InvoiceActivityAdapter extends BaseAdapter {
    private List<Invoice> list;
    private LayoutInflater inflater;
    private Context context;
    public InvoiceActivityAdapter(Context context,List<Invoice> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setList(list);
    }

    /**
     * Keeps the caller's list by reference; null is replaced by a new empty list, giving zero
     * rows.
     */
    private void setList(List<Invoice> list){
        if (list != null){
            this.list = list;
        }else {
            this.list = new ArrayList<Invoice>();
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Invoice getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        // Views are looked up only when a row is first inflated and then reused through the holder
        // kept in the tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.activity_invoice_item,null);
            holder = new ViewHolder();
            // The holder field names differ from the view ids: tvInvoiceName holds
            // tv_invoice_title and tvInvoiceRecipients holds tv_invoice_name.
            holder.tvInvoiceName = (TextView) convertView.findViewById(R.id.tv_invoice_title);
            holder.tvInvoiceRecipients = (TextView) convertView.findViewById(R.id.tv_invoice_name);
            holder.tvInvoicePhone = (TextView) convertView.findViewById(R.id.tv_invoice_phone);
            holder.tvInvoiceAdress = (TextView) convertView.findViewById(R.id.tv_invoice_adress);
            holder.tvInvoiceSort = (TextView) convertView.findViewById(R.id.tv_invoice_sort);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind rewrites all five texts, so recycled rows carry nothing over from a previous
        // invoice.
        Invoice invoice = list.get(position);

        holder.tvInvoiceName.setText(invoice.getName());
        holder.tvInvoiceRecipients.setText(invoice.getRecipients());
        holder.tvInvoicePhone.setText(invoice.getPhone());
        holder.tvInvoiceAdress.setText(invoice.getAdress());
        holder.tvInvoiceSort.setText(invoice.getSort());

        return convertView;

    }

    /**
     * Swaps the list under the same null rule and makes the list redraw its visible rows.
     */
    public void updateData(List<Invoice> list){
        setList(list);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView tvInvoiceName;
        private TextView tvInvoiceRecipients;
        private TextView tvInvoiceAdress;
        private TextView tvInvoiceSort;
        private TextView tvInvoicePhone;
    }
}
