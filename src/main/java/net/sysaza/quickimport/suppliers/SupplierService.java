/*
 * Bundles access to the operation, table-info and currency-default suppliers.
 */
package net.sysaza.quickimport.suppliers;

public interface SupplierService {

    OperationSupplier getOperationSupplier();

    TableInfoSupplier getTableInfoSupplier();

    CurrencyDefaulter getCurrencyDefaulter();
}
