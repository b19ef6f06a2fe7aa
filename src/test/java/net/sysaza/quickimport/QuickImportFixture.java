/*
 * Builds the shared quick import fixture: an in-memory context holding the three table schemas and
 * one Department record, a reader for a table's records in the context's tenant, and a wrapper
 * that turns CSV text into a multipart upload.
 */
package net.sysaza.quickimport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jakarta.ws.rs.core.MediaType;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.MultiPart;

/** A workspace with the tables Employee (one item of each kind) and Department (its lookup), as in the examples. */
final class QuickImportFixture {

    /**
     * Relaxed JSON with unquoted keys and single quotes, which Document.parse accepts.
     * Department's LookupField is the field that Dept cells are matched against, Duration: true
     * makes BreakLength a duration rather than a time of day, and Gallery has nothing but a
     * Picture field.
     */
    private static final String TABLES = "{ 'Tables': [ {TableSchema: 'Department', LookupField: 'DeptName',"
            + "  DataItems: [ {Name: 'DeptName', Type: 'Text'} ] },"
            + " {TableSchema: 'Employee', DataItems: ["
            + "  {Name: 'Name', Type: 'Text'}, {Name: 'Notes', Type: 'TextArea'}, {Name: 'Age', Type: 'Number'},"
            + "  {Name: 'Active', Type: 'TrueFalse'}, {Name: 'StartDate', Type: 'Date'},"
            + "  {Name: 'LastLogin', Type: 'DateTime'}, {Name: 'ShiftStart', Type: 'Time'},"
            + "  {Name: 'BreakLength', Type: 'Time', Duration: true}, {Name: 'Salary', Type: 'Currency'},"
            + "  {Name: 'Dept', Type: 'TableLookup', ObjectSchema: 'Department'}, {Name: 'Photo', Type: 'Picture'} ] },"
            + " {TableSchema: 'Gallery', DataItems: [ {Name: 'Photo', Type: 'Picture'} ] } ] }";

    private QuickImportFixture() {
    }

    static NwContext context() throws NwException {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        // The schemas go into TENANTCORE's TableSchemas table, while the Sales department is a
        // TENANT record whose nwId "dept-sales" is the value the tests expect lookups on "Sales"
        // to return.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "TableSchemas",
                Document.parse(TABLES).getList("Tables", Document.class).toArray(new Document[0]));
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "Department",
                new Document("nwId", "dept-sales").append("DeptName", "Sales"));
        return ctx;
    }

    static List<Document> records(final NwContext ctx, final String table) throws NwException {
        // Reads only rows of the context's own tenant.
        return RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, BdmType.TENANT), table, ctx.getTenant());
    }

    /** An upload as the REST layer receives it: one part carrying the file name. */
    static MultiPart upload(final String fileName, final String csv) {
        // getEntityAs is overridden to return the InputStream entity directly by cast, with no
        // message body reader involved.
        final BodyPart part = new BodyPart(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)),
                MediaType.APPLICATION_OCTET_STREAM_TYPE) {
            @Override
            public <T> T getEntityAs(final Class<T> clazz) {
                return clazz.cast(getEntity());
            }
        };
        // The part carries the file name in its form-data disposition; it has to match the file
        // name in the "file:table" string given to FileTokenBuilder.
        part.setContentDisposition(ContentDisposition.type("form-data").fileName(fileName).build());
        return new MultiPart().bodyPart(part);
    }
}
