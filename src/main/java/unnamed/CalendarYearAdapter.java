/*
 * Feeds a RecyclerView one TextView per year for a MaterialCalendar, mapping list positions to
 * years by offsetting from field c of calendar.Z().k(). getItemCount takes its count from
 * calendar.Z().l(). onBindViewHolder casts the holder and hands it to bindYear, which sets the
 * text and content description and then applies one of two ItemStyle objects from calendar.a0().
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialCalendar;

import java.util.Calendar;
import java.util.Locale;

public class CalendarYearAdapter extends RecyclerView.Adapter {

    @NonNull
    public final MaterialCalendar calendar;

    public CalendarYearAdapter(MaterialCalendar materialCalendar) {
        calendar = materialCalendar;
    }

    /**
     * Inverse of positionToYear: with a base c of 2000, year 2003 maps to position 3, and a year
     * below the base gives a negative position.
     */
    public int yearToPosition(int year) {
        return year - calendar.Z().k().c;
    }

    public int positionToYear(int position) {
        return calendar.Z().k().c + position;
    }

    public void bindYear(@NonNull CalendarYearAdapter.YearViewHolder holder, int position) {
        int year = positionToYear(position);
        String yearString = String.format(Locale.getDefault(), "%d", year);
        holder.yearText.setText(yearString);
        holder.yearText.setContentDescription(DateFormatter.getYearContentDescription(holder.yearText.getContext(), year));

        CalendarStyles styles = calendar.a0();
        Calendar today = CalendarUtils.getTodayCalendar();
        // Uses styles.todayYear only when the bound year equals the current year from
        // CalendarUtils.getTodayCalendar; every other year gets styles.year.
        ItemStyle style = today.get(Calendar.YEAR) == year ? styles.todayYear : styles.year;

        calendar.c0();
        style.styleItem(holder.yearText);
    }

    @NonNull
    @Override
    public CalendarYearAdapter.YearViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false leaves attaching to the RecyclerView; the cast requires the layout root to
        // be a TextView.
        TextView textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResourceIds.mtrl_calendar_year, viewGroup, false);
        return new CalendarYearAdapter.YearViewHolder(textView);
    }

    /**
     * Returns the total number of year items in the adapter.
     */
    @Override
    public int getItemCount() {
        return calendar.Z().l();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns YearViewHolder instances.
        bindYear((YearViewHolder) viewHolder, i);
    }

    public static class YearViewHolder extends RecyclerView.ViewHolder {

        public final TextView yearText;

        public YearViewHolder(TextView textView) {
            super(textView);
            this.yearText = textView;
        }
    }
}
