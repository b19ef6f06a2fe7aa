/*
 * Fluent holder that bundles the three suppliers the import uses, with setters that return this so
 * they can be chained. Nothing is checked, so a getter returns null until its setter has run, and
 * a later call to a setter replaces that supplier.
 */
package net.sysaza.quickimport.suppliers;

public class NwSupplierService implements SupplierService {

    private OperationSupplier operationSupplier;
    private TableInfoSupplier tableInfoSupplier;
    private CurrencyDefaulter currencyDefaulter;

    public NwSupplierService setOperationSupplier(OperationSupplier operationSupplier) {
        this.operationSupplier = operationSupplier;
        return this;
    }

    public NwSupplierService setTableInfoSupplier(TableInfoSupplier tableInfoSupplier) {
        this.tableInfoSupplier = tableInfoSupplier;
        return this;
    }

    public NwSupplierService setCurrencyDefaulter(CurrencyDefaulter currencyDefaulter) {
        this.currencyDefaulter = currencyDefaulter;
        return this;
    }

    @Override
    public OperationSupplier getOperationSupplier() {
        return this.operationSupplier;
    }

    @Override
    public TableInfoSupplier getTableInfoSupplier() {
        return this.tableInfoSupplier;
    }

    @Override
    public CurrencyDefaulter getCurrencyDefaulter() {
        return this.currencyDefaulter;
    }
}
