package calrivo.hungkimminhcorp.Adapter;

/**
 * Told by a list's adapter when the user has scrolled near its end, to load the next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
