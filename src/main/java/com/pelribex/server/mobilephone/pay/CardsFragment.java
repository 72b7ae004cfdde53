/*
 * Lists the card numbers found under the first CardList element of the XML argument. When a row is
 * tapped, it asks the hosting Mob_Pre_Settlement to query that card. The list is rebuilt from the
 * XML each time the view is created.
 */
package com.pelribex.server.mobilephone.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CardsFragment extends TCSLFragment {

    private String xmlData;
    private View rootView;

    private LinearLayout cardsLayout;

    private CodeListAdapter cardsAdapter;
    private ListView cardsList;
    private List<String> cardNumbers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmlData = getArguments().getString("xml");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only inflation is cached; findViews and setupList run on every call, so the card list
        // and its adapter are rebuilt each time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_cards, null);

        findViews();
        setupList();
        initData();
        return rootView;
    }

    private void initData() {
    }

    private void setupList() {
        loadCardNumbers();
        cardsAdapter = new CodeListAdapter(getActivity(), cardNumbers,
                R.layout.list_cards_no_radiobutton);
        cardsList.setAdapter(cardsAdapter);
        cardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // The card number is taken from cardNumbers by row position; the cast throws
                // ClassCastException unless the host is a Mob_Pre_Settlement.
                String card = cardNumbers.get(position);
                ((Mob_Pre_Settlement) getActivity()).queryCard(card);

            }
        });

    }

    private void loadCardNumbers() {
        cardNumbers = new ArrayList<String>();
        AppLog.debug("xml", xmlData);
        // Uses the Card children of the first CardList element; each Card's CardNO attribute
        // becomes one row, in document order.
        NodeList cardsArrary
                = ((Element) XmlUtils.parse(xmlData)
                .getElementsByTagName("CardList").item(0))
                .getElementsByTagName("Card");
        for (int i = 0; i < cardsArrary.getLength(); i++) {
            Element card = (Element) cardsArrary.item(i);
            cardNumbers.add(card.getAttribute("CardNO"));
        }
    }

    private void findViews() {
        cardsLayout = (LinearLayout) rootView.findViewById(R.id.ll_cards_list);
        cardsList = (ListView) rootView.findViewById(R.id.lv_cards);
    }

    /**
     * The XML travels in the arguments Bundle and is read back in onCreate.
     */
    public static CardsFragment newInstance(String xml) {
        Bundle args = new Bundle();
        args.putString("xml", xml);

        CardsFragment fragment = new CardsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
