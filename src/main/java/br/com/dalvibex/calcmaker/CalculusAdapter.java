/*
 * Shows the saved calculations in a RecyclerView and lets the user pick, rename or delete one.
 * onBindViewHolder gives each holder its Calculo and this adapter, so the holder's click handlers
 * act on that item. A short tap returns the item's id, name, expression and result variable to the
 * hosting Activity as RESULT_OK and finishes it. A long tap opens a dialog that renames or deletes
 * the item through SQLConn and then updates lCalculus and notifies the adapter. The context must
 * be that hosting Activity, and a CalculosSalvos for deletion.
 */
package br.com.dalvibex.calcmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// Define o valor dos rows inflados pelo layout
public class CalculusAdapter extends
        RecyclerView.Adapter<CalculusAdapter.ViewHolder>{

    /**
     * Backing list for the rows; holders remove and rename entries in it directly, so it must be
     * mutable.
     */
    public List<Calculo> lCalculus;

    Context context;

    public CalculusAdapter(List<Calculo> lCalculus, Context context) {
        this.lCalculus = lCalculus;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {

        // The row is inflated with the parent for its layout params but attachToRoot false,
        // because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View nTable = inflater.inflate(R.layout.row_calculus, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(nTable,context);
        return viewHolder;
    }

    // Involve populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder,
                                 int position) {

        // Get the data model based on position
        Calculo tempVal = lCalculus.get(position);

        // Holders are recycled, so the item and adapter references are reset on every bind; click
        // handlers read calc when clicked and so act on the row now shown.
        viewHolder.calc = tempVal;
        viewHolder.calcAdapter = this;

        TextView tv = viewHolder.tvCalculus;
        tv.setText(tempVal.getcCalc());
        tv = viewHolder.tvNameCalc;
        tv.setText(tempVal.getcName());
    }

    @Override
    public int getItemCount() {
        return lCalculus.size();
    }


    /**
     * Holds one row's views and is that row's click and long-click listener; calc and calcAdapter
     * are set at bind time, not here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Calculo calc;

        public TextView tvCalculus;
        public TextView tvNameCalc;

        CalculusAdapter calcAdapter;

        SQLConn dbConn;

        Context context;

        public ViewHolder(View nTable, Context context) {

            super(nTable);

            this.context = context;

            tvCalculus = nTable.findViewById(R.id.tv_calculus);
            tvNameCalc = nTable.findViewById(R.id.tv_name_calculus);

            // define escutador de click e long click
            nTable.setOnClickListener(this);
            nTable.setOnLongClickListener(this);

        }

        // Escutador de click dos itens
        @Override
        public void onClick(View v) {

            // The listeners are set on the inflated row, so v is that row, and the branch runs
            // only when the row layout's root has the id lay_row_calculos.
            switch (v.getId()) {

                // row da planilha foi clicado
                case R.id.lay_row_calculos:

                    // The result Intent carries the item's four fields under these keys, and
                    // finishing right after setResult hands it back to the caller.
                    Intent intent = new Intent();
                    intent.putExtra("rowId", calc.getRowId());
                    intent.putExtra("rowName", calc.getcName());
                    intent.putExtra("rowCalc", calc.getcCalc());
                    intent.putExtra("rowVarRes", calc.getcVarRes());
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);

                    ((Activity) context).finish();

                    break;

            }
        }

        /* Escutador de click longo dos itens */
        @Override
        public boolean onLongClick(View v) {

            // The position is captured at long-click time and passed into the dialog, whose
            // callbacks later use it to index lCalculus and notify the adapter.
            int iPosition = getLayoutPosition();

            switch (v.getId()) {

                // row da planilha foi clicado
                case R.id.lay_row_calculos:

                    manutencaoCalculo(iPosition);

                    break;
            }
            // Returning true consumes the long press, so onClick does not also run and close the
            // screen.
            return true;
        }

        /* Dialogo para renomear ou excluir o calculo */
        public void manutencaoCalculo(final int iPosition) {

            AlertDialog.Builder saveCalcbuild = new AlertDialog.Builder(context);
            saveCalcbuild.setIcon(R.drawable.ic_action_save_dark);
            saveCalcbuild.setTitle(R.string.str_alt_tit_save);
            saveCalcbuild.setMessage(R.string.str_alt_msg_save);

            final EditText etNameCalc = new EditText(context);
            etNameCalc.setText(calc.getcName());
            etNameCalc.setSelection(calc.getcName().length());
            saveCalcbuild.setView(etNameCalc);

            // The listener is left null here and set in onShow instead, so a tap with an empty
            // name can warn without the dialog closing itself.
            saveCalcbuild.setPositiveButton(R.string.str_ok, null);
            saveCalcbuild.setNeutralButton(R.string.str_alt_del_calc,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The database row is deleted before the in-memory lists change; the cast
                    // below needs the context to be a CalculosSalvos activity.
                    dbConn = new SQLConn(context);
                    dbConn.open();

                    dbConn.deletarCalculo(calc.getRowId());

                    dbConn.close();

                    // The list entry is removed after the database row is deleted, also from the
                    // screen's full list when a search shows only part of it; notifyItemRemoved
                    // updates only that row.
                    calcAdapter.lCalculus.remove(iPosition);
                    ((CalculosSalvos) context).lCalculusAll.remove(calc);
                    calcAdapter.notifyItemRemoved(iPosition);

                }});
            saveCalcbuild.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            final AlertDialog saveCalccreate = saveCalcbuild.create();

            // The positive button exists only once the dialog is shown, which is why its listener
            // is attached in onShow.
            saveCalccreate.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button b = saveCalccreate.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Empty input keeps the dialog open and shows a toast; any other text,
                            // even just spaces, is saved as the new name.
                            if (etNameCalc.getText().toString().isEmpty()) {

                                Toast.makeText(context, R.string.str_define_name ,
                                        Toast.LENGTH_SHORT).show();

                            } else {

                                String cName = etNameCalc.getText().toString();

                                dbConn = new SQLConn(context);
                                dbConn.open();
                                dbConn.alterarCalculo(calc.getRowId(), cName);

                                dbConn.close();

                                // Updates the list entry at iPosition after the database update,
                                // then closes the dialog by hand, since this listener replaced the
                                // button's default dismiss.
                                calcAdapter.notifyItemChanged(iPosition);
                                calcAdapter.lCalculus.get(iPosition).setcName(cName);

                                saveCalccreate.dismiss();

                            }
                        }
                    });
                }
            });

            saveCalccreate.show();
        }
    }
}
