/*
 * Shows the items of one Module passed through the fragment arguments, without any network load.
 * Swipe-to-refresh and the loader animation are switched off, and the list is filled once when the
 * view is created. Phones get a single-column smooth-scrolling list, while tablets (the isTablet
 * boolean resource) get a three-column grid with spacing. The fragment must be built through
 * newInstance so onCreate finds the module under the "mCategory" key.
 */
package app.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.adapter.CategoryAdapter;
import app.model.Module;

import it.talrilin.app.common.GridSpacingItemDecoration;
import it.talrilin.app.common.LinearLayoutManagerWithSmoothScroller;
import it.talrilin.app.R;

public class CategoryFragment extends Fragment {

    private androidx.fragment.app.FragmentActivity activity;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeLayout;

    private LottieAnimationView loader;

    private AppCompatTextView emptyText;

    private Module category;

    private boolean isTablet;

    public CategoryFragment() {
    }

    /**
     * The module is stored in the arguments Bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read it back under the same key.
     */
    public static CategoryFragment newInstance(Module m) {

        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("mCategory", m);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires category to be set. It is assigned only when arguments exist, so a fragment made
     * with the bare constructor has a null category here. An empty module still gets an adapter,
     * so the empty text appears over an empty list.
     */
    private void showModules() {
        if (category.getItems().isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        }
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), category.getItems());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Read once here; onCreateView uses it to choose between the linear list and the grid.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (getArguments() != null) {
            category = (Module) getArguments().getSerializable("mCategory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_module_page_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.module_rview);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.module_srl);
        loader = (LottieAnimationView) view.findViewById(R.id.module_loader_view);

        emptyText = (AppCompatTextView) view.findViewById(R.id.module_txt_no_elements);

        // Nothing in this fragment fetches data, so the swipe gesture is turned off and the loader
        // is hidden for good.
        swipeLayout.setEnabled(false);
        loader.setVisibility(View.GONE);

        if (!isTablet) {
            recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(activity));
        } else {
            // Three spans; the spacing decoration is given the same count of 3, and both must
            // change together.
            GridLayoutManager layout = new GridLayoutManager(activity, 3);
            recyclerView.setLayoutManager(layout);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.padding_medium), true, false));
        }

        showModules();

        return view;
    }
}
