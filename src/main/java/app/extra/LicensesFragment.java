/*
 * Shows the app's license entries as a vertical list. onCreateView inflates the layout and
 * configures the RecyclerView, then calls loadLicenses, which builds an adapter from
 * AppUtils2.loadLicenses for the host activity.
 */
package app.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LicenseAdapter;

import it.talrilin.app.common.AppUtils2;
import it.talrilin.app.R;

public class LicensesFragment extends Fragment {

    private RecyclerView licenseList;

    /**
     * Needs licenseList to be set, so it only works after onCreateView has run; each call replaces
     * the adapter with a new one.
     */
    public void loadLicenses() {
        LicenseAdapter adapter = new LicenseAdapter(AppUtils2.loadLicenses(getActivity()));
        licenseList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lay = inflater.inflate(R.layout.frag_app_licenses, container, false);
        licenseList = lay.findViewById(R.id.license_recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        licenseList.setHasFixedSize(true);
        licenseList.setLayoutManager(manager);
        loadLicenses();

        return lay;
    }
}
