/*
 * Inflates the declaration layout and fills tv_declare with the declaration string in the language
 * LocaleUtil picks. getInstance is the factory: it stores the given string in the arguments bundle
 * under ARG_FIRSTARGUMENT_KEY.
 */
package hk.fendetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrenia.R;

import hk.fendetia.util.LocaleUtil;

/**
 * Declaration tab: shows the store's declaration text.
 */
public class DeclareFragment extends BaseFragment {
    private static final String ARG_FIRSTARGUMENT_KEY = "com.vkey.fragment.DeclareFragment.firstargument-key";

    public static DeclareFragment getInstance(String firstArgument) {
        DeclareFragment fragment = new DeclareFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FIRSTARGUMENT_KEY, firstArgument);
        // Set as arguments, which the framework keeps when it recreates the fragment, unlike a
        // constructor parameter.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_declare_layout, container, false);
        ((TextView) view.findViewById(R.id.tv_declare)).setText(LocaleUtil.localeDeclare(getActivity()));
        return view;
    }
}
