package androidx.databinding;

/**
 * The app's data-binding mapper, as the data-binding compiler generates it: it merges the mapper
 * of this module with those it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quanovia.quanovia.DataBinderMapperImpl());
  }
}
