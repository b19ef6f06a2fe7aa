import java.util.Locale;

import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;

import org.bson.Document;

/** A formatting logic block of a TXT export: writes the record's text line into its field Line. */
public class FormatCustomerLine extends LogicBlockBase {
    @Override
    public LogicBlockOutput execute(final LogicBlockInput input) {
        final Document row = input.getInputRecordData();
        // Builds a fixed-width line of 28 characters: id padded or cut to 6, name to 12, balance
        // right-aligned in 10 with 2 decimals (1234.5 gives "   1234.50"). Locale.ROOT keeps the
        // '.' separator. A missing Balance prints as 0.00.
        row.put("Line", String.format(Locale.ROOT, "%-6.6s%-12.12s%10.2f", row.get("CustomerId"),
                row.get("CustomerName"), ((Number) row.get("Balance", 0)).doubleValue()));
        return new LogicBlockOutputDefault.Builder().setOutputRecordData(row).build();
    }
}
