package androidx.databinding;

/**
 * The class DataBindingUtil loads by name; the data binding compiler normally generates it.
 * It merges the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // The app's layouts resolve to bindings only through this added mapper.
    addMapper(new app.feed.DataBinderMapperImpl());
  }
}
