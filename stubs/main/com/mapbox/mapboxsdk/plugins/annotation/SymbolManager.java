// Stand-in for the Mapbox annotation plugin's SymbolManager (needs the Maps SDK's native renderer, which cannot run here): keeps the symbols of one map and style,
// and hands a tap on one to the click listeners.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolManager {
    private final Style style;
    private final Map<Long, Symbol> symbols = new LinkedHashMap<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private long nextId;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        // The map is ignored and no source or layer is added to the style, unlike the plugin,
        // which adds its own source and symbol layer; the manager only registers with the view so
        // that taps can reach it.
        this.style = style;
        mapView.addSymbolManager(this);
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    /** The icon must be in the style for the symbol to show. */
    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(nextId++, options);
        symbols.put(symbol.getId(), symbol);
        return symbol;
    }

    public void update(Symbol symbol) {
        if (symbols.containsKey(symbol.getId())) {
            symbols.put(symbol.getId(), symbol);
        }
    }

    public void delete(Symbol symbol) {
        symbols.remove(symbol.getId());
    }

    public Map<Long, Symbol> getAnnotations() {
        return symbols;
    }

    public Style getStyle() {
        return style;
    }

    /** A tap that hit the symbol with this id: each listener in turn until one uses it up. */
    public boolean click(long id) {
        Symbol symbol = symbols.get(id);
        if (symbol == null) {
            return false;
        }
        for (OnSymbolClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onAnnotationClick(symbol)) {
                break;
            }
        }
        return true;
    }
}
