// The application's data-binding mapper, as the data-binding compiler generates it: DataBindingUtil creates it
// and it hands each layout on to the module mappers (and, through collectDependencies, to theirs).

package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.daldevio.baseui.DataBinderMapperImpl());
    addMapper(new com.daldevio.survey.DataBinderMapperImpl());
    addMapper(new com.daldevio.android.DataBinderMapperImpl());
    addMapper(new com.daldevio.homeonboarding.DataBinderMapperImpl());
    addMapper(new com.daldevio.devicesetup.DataBinderMapperImpl());
  }
}
