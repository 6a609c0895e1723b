/*
 * Supplies a String[][] by reading row and column counts from two providers, asking
 * TableModule.INSTANCE.provideTable for the table and passing the result through
 * Checks.checkNotNull.
 */
package unnamed;

public final class TableProvider implements ValueFactory {
  public final Provider rowsProvider;
  public final Provider columnsProvider;

  public TableProvider(Provider rowsProvider, Provider columnsProvider) {
    this.rowsProvider = rowsProvider;
    this.columnsProvider = columnsProvider;
  }

  @Override
  public String[][] get() {
    // Each Integer is unboxed for fetchTable, so a provider that returns null throws
    // NullPointerException here.
    return fetchTable((Integer) this.rowsProvider.get(), (Integer) this.columnsProvider.get());
  }

  public static TableProvider create(Provider rowsProvider, Provider columnsProvider) {
    return new TableProvider(rowsProvider, columnsProvider);
  }

  public static String[][] fetchTable(int rows, int columns) {
    return (String[][]) Checks.checkNotNull(TableModule.INSTANCE.provideTable(rows, columns));
  }
}
