// Stand-in for the Mapbox annotation plugin's SymbolManager (not served): keeps the symbols of one map and style,
// and hands a tap on one to the click listeners.
package com.mapbox.mapboxsdk.t.a;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class l_2 {
    private final Style style;
    private final Map<Long, j_2> symbols = new LinkedHashMap<>();
    private final List<f_2> clickListeners = new ArrayList<>();
    private long nextId;

    public l_2(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.style = style;
        mapView.addSymbolManager(this);
    }

    /** addClickListener */
    public void f(f_2 listener) {
        clickListeners.add(listener);
    }

    /** create: the icon must be in the style for the symbol to show. */
    public j_2 g(m_2 options) {
        j_2 symbol = new j_2(nextId++, options);
        symbols.put(symbol.c(), symbol);
        return symbol;
    }

    /** update */
    public void s(j_2 symbol) {
        if (symbols.containsKey(symbol.c())) {
            symbols.put(symbol.c(), symbol);
        }
    }

    /** delete */
    public void h(j_2 symbol) {
        symbols.remove(symbol.c());
    }

    public Map<Long, j_2> getAnnotations() {
        return symbols;
    }

    public Style getStyle() {
        return style;
    }

    /** A tap that hit the symbol with this id: each listener in turn until one uses it up. */
    public boolean click(long id) {
        j_2 symbol = symbols.get(id);
        if (symbol == null) {
            return false;
        }
        for (f_2 listener : new ArrayList<>(clickListeners)) {
            if (listener.a(symbol)) {
                break;
            }
        }
        return true;
    }
}
