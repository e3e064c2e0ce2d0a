/*
 * Shows the list of messages the server holds for this device. onCreateView inflates the layout
 * and creates the HTTP client. onViewCreated then binds the list view to an adapter over the
 * messages list, shows the device's Ethernet address and starts the request. On success the
 * callback refills that same list in place and notifies the adapter, so the adapter and the
 * callback must keep sharing one list object.
 */
package hk.fendetia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torrenia.R;

import hk.fendetia.adapter.MessageListAdapter;
import hk.fendetia.entity.Message;
import hk.fendetia.util.Config;
import hk.fendetia.util.Mac;
import hk.fendetia.util.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;
import reco.frame.tv.http.AjaxCallBack;

public class MessageFragment extends BaseFragment {
    protected static final String TAG = "MessageFragment";
    private static final String KEY_PREFIX = "com.vkey.fragment.MessageFragment.";
    private static final String ARG_FIRSTARGUMENT_KEY = KEY_PREFIX + "firstargument-key";
    private String mFirstArgument;
    private MessageListAdapter adapter;
    private ListView messageList;
    private List<Message> messages;
    private TvHttp tvHttp;

    /**
     * Stores the argument in the arguments Bundle under ARG_FIRSTARGUMENT_KEY rather than in a
     * field, so the framework keeps it when it re-creates the fragment.
     */
    public static MessageFragment getInstance(String firstArgument) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FIRSTARGUMENT_KEY, firstArgument);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_layout, container, false);
        // The client is created here, before onViewCreated calls http_get, which needs it to be
        // non-null.
        tvHttp = new TvHttp(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView machine_id = (TextView) view.findViewById(R.id.machine_id);
        messageList = (ListView) view.findViewById(R.id.tlv_message_list);
        // This is the one list the adapter renders. Later updates change its contents rather than
        // replace it, so the adapter keeps seeing them.
        messages = new ArrayList<>();
        adapter = new MessageListAdapter(getActivity(), messages);
        messageList.setAdapter(adapter);
        // The label is the inherited STRING_MAC prefix followed by the Ethernet address.
        machine_id.setText(STRING_MAC + Mac.getEthernetAddress());
        http_get();
    }
    /**
     * Posts the device's MAC to the message endpoint. The reply is read as JSON with an integer
     * code and a data array, and only code 200 fills the list.
     */
    private void http_get() {
        tvHttp.post(Config.BASE_MESSAGE_URL, RequestParams.message(getActivity()), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The list is cleared before parsing, so a reply that is not code 200, or that
                // fails to parse, leaves it empty.
                messages.clear();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // The data array is turned back into text so fastjson can map each element
                        // to a Message.
                        List<Message> list = JSON.parseArray(data.toString(), Message.class);
                        messages.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
