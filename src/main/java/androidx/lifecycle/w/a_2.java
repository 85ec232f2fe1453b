package androidx.lifecycle.w;

public final class a_2 {
    public static final int view_tree_view_model_store_owner = 2131296471;
}
