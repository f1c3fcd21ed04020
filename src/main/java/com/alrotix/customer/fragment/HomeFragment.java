/*
 * Shows the delivery address saved in the "customer" shared preferences and lets the user edit it
 * in a dialog. A saved address is written back to the preferences and shown on the screen at once.
 * Tapping the offers text shows or hides the note layout. Both the screen and the dialog read the
 * address through preferences(), which needs the fragment to be attached.
 */
package com.alrotix.customer.fragment;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alrotix.customer.R;

import static android.content.Context.MODE_PRIVATE;

/**
 * The home screen: the delivery address, the offers note and the restaurant lists.
 */
public class HomeFragment extends Fragment {
    private static final String PREFS = "customer";
    private static final String KEY_ADDRESS = "address";

    RecyclerView recyclerCategory;
    RecyclerView recyclerBanner;
    RecyclerView recyclerPopular;
    RecyclerView recyclerRestorent;
    TextView txtAddress;
    TextView txtType;
    TextView txtSnote;
    LinearLayout lvlNote;
    ImageView imgFooter;
    LinearLayout lvl_notfound;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        // With nothing saved, or an empty string saved, the layout's own text is left in place.
        String address = preferences().getString(KEY_ADDRESS, null);
        if (!TextUtils.isEmpty(address)) {
            txtAddress.setText(address);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void onClick(View view) {
        // Only the address and offers views react; any other id is ignored.
        switch (view.getId()) {
            case R.id.txt_address:
                askAddress();
                break;
            case R.id.txt_offers:
                lvlNote.setVisibility(lvlNote.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void askAddress() {
        final EditText input = new EditText(getActivity());
        // Prefilled with the stored address, or empty when none is saved.
        input.setText(preferences().getString(KEY_ADDRESS, ""));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delivery_address)
                .setView(input)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Set after show() so that an empty address keeps the dialog open with its error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Whitespace is trimmed first, so an entry of only spaces counts as empty and is
            // refused.
            String address = input.getText().toString().trim();
            if (address.isEmpty()) {
                input.setError(getString(R.string.error_address_empty));
                return;
            }
            // apply() writes in the background; the label is updated straight away from the local
            // value.
            preferences().edit().putString(KEY_ADDRESS, address).apply();
            txtAddress.setText(address);
            // The dialog closes only after a valid address has been stored.
            dialog.dismiss();
        });
    }

    private SharedPreferences preferences() {
        // requireContext() throws when the fragment is not attached, so this is called only from
        // view creation and click handlers.
        return requireContext().getSharedPreferences(PREFS, MODE_PRIVATE);
    }
}
