package net.sysaza.dataimport.processors;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.sysaza.dataaccess.NwFetch;
import net.sysaza.dataaccess.QueryGenerator;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataaccess.utilities.DataItemUtilities;
import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.LogicBlockProcessType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.models.DataImportLogicBlockObject;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Processes a set of logic blocks defined in a data import template
 * <p>
 * Has three main processing steps for the three {@link LogicBlockProcessType} options:
 * <ol>
 * <li>{@link LogicBlockProcessType#PRE_PROCESS}</li>
 * <li>{@link LogicBlockProcessType#POST_PROCESS}</li>
 * <li>{@link LogicBlockProcessType#POST_FILE}</li>
 * </ol>
 * </p>
 */
public class LogicBlockProcessor {
    /** Context in which logic blocks are run */
    private final NwContext nwCtx;
    /**
     * One shared instance is returned whenever no block asks to skip, so callers must not modify
     * it.
     */
    private final static LogicBlockResult DEFAULT_RESULT = new LogicBlockResult();
    private final List<DataImportLogicBlockObject> preLogicBlocks = new ArrayList<>();
    private final List<DataImportLogicBlockObject> postLogicBlocks = new ArrayList<>();
    private final List<DataImportLogicBlockObject> afterFileLogicBlocks = new ArrayList<>();

    public LogicBlockProcessor(NwContext nwCtx,
                               List<DataImportLogicBlockObject> logicBlocks) throws NwException {
        this.nwCtx = nwCtx;
        // Blocks are validated as they are added, so an invalid config fails here, before any row
        // runs. Each active block costs one LogicBlocks lookup.
        addAll(logicBlocks);
    }

    /**
     * Add all logic blocks to processor, blocks will run in order by process
     * Null entries are ignored
     *
     * @param logicBlocks logic blocks to add
     * @throws NwException if missing or invalid data
     */
    public void addAll(Iterable<DataImportLogicBlockObject> logicBlocks) throws NwException {
        for (DataImportLogicBlockObject logicBlock : logicBlocks) {
            // Null entries are skipped, but a null list itself cannot be iterated.
            if (Objects.nonNull(logicBlock)) {
                add(logicBlock);
            }
        }
    }

    /**
     * Add a logic block to run at a given process step
     * Inactive logic blocks are ignored
     *
     * @param logicBlock logic block to add
     * @throws NwException if missing or invalid data
     */
    public void add(DataImportLogicBlockObject logicBlock) throws NwException {
        // ignore logic block if it is not active
        if (!logicBlock.isActive()) {
            // Inactive blocks are dropped before validation, so their config is never checked.
            return;
        }
        // Validation also sets the block's table from the LogicBlocks record.
        validateLogicBlock(logicBlock);
        LogicBlockProcessType processType = logicBlock.getProcessType();

        // A null process type makes this switch throw NullPointerException.
        switch (processType) {
            case PRE_PROCESS:
                preLogicBlocks.add(logicBlock);
                break;
            case POST_PROCESS:
                postLogicBlocks.add(logicBlock);
                break;
            case POST_FILE:
                afterFileLogicBlocks.add(logicBlock);
                break;
            // Blocks of any other type are accepted but never run.
            default: // other process types are ignored
        }
    }

    /**
     * Check if the {@link DataImportContext} has a logic block processor and return if the processor has Logic blocks with given process type
     *
     * @param config context to check
     * @param type   process type to check for
     * @return true if processor has logic block for type, false if no process is set or no logic blocks set for type
     */
    public static boolean hasLogicBlocks(DataImportContext config, LogicBlockProcessType type) {
        // A context without a processor counts as having no blocks of any type.
        if (config.getLogicBlockProcessor() == null) {
            return false;
        } else {
            return config.getLogicBlockProcessor().hasLogicBlocks(type);
        }
    }

    /**
     * Check if current set of logic blocks has any logic blocks with given process type
     *
     * @param type type to check for
     * @return true if process has Logic blocks with given type
     */
    private boolean hasLogicBlocks(LogicBlockProcessType type) {
        switch (type) {
            case PRE_PROCESS:
                return !preLogicBlocks.isEmpty();
            case POST_PROCESS:
                return !postLogicBlocks.isEmpty();
            case POST_FILE:
                return !afterFileLogicBlocks.isEmpty();
            default:
                return false;
        }
    }

    /**
     * Given a context let the context's logic block processor run the logic blocks of type
     * Note: if the context does not have a processor, {@link #DEFAULT_RESULT} is returned
     *
     * @param config context with processor to use
     * @param type   type of logic blocks to run
     * @param record import row to process
     * @return results of logic blocks
     * @throws NwException if any errors occur, skips are handled in result
     */
    public static LogicBlockResult runLogicBlocks(DataImportContext config, LogicBlockProcessType type, Document record) throws NwException {
        if (config.getLogicBlockProcessor() == null) {
            // Without a processor, no blocks run and the row is not skipped by this step.
            return DEFAULT_RESULT;
        } else {
            return config.getLogicBlockProcessor().runLogicBlocks(type, record);
        }
    }

    /**
     * Execute a set of logic blocks by {@link LogicBlockProcessType}
     * Runs according to the order blocks were added and will exit if a result is marked skip
     *
     * @param type   type of logic blocks to run
     * @param record import row to process
     * @return result of the logic block that requested a skip, otherwise {@link #DEFAULT_RESULT}
     * @throws NwException if any logic block fails
     */
    private LogicBlockResult runLogicBlocks(LogicBlockProcessType type, Document record) throws NwException {
        switch (type) {
            case PRE_PROCESS:
                return runLogicBlocks(nwCtx, record, preLogicBlocks);
            case POST_PROCESS:
                return runLogicBlocks(nwCtx, record, postLogicBlocks);
            case POST_FILE:
                return runLogicBlocks(nwCtx, record, afterFileLogicBlocks);
            default:
                return DEFAULT_RESULT;
        }
    }

    /**
     * Run a set of logic blocks against a given nw context and record
     *
     * @param nwCtx       nw context if context needs to be modified
     * @param record      row to process
     * @param logicBlocks set of logic blocks to run
     * @return result of the logic block that requested a skip, otherwise {@link #DEFAULT_RESULT}
     * @throws NwException if any logic block fails to run
     */
    private static LogicBlockResult runLogicBlocks(NwContext nwCtx, Document record, List<DataImportLogicBlockObject> logicBlocks) throws NwException {
        for (DataImportLogicBlockObject logicBlock : logicBlocks) {
            // Blocks run in the order they were added for their type.
            LogicBlockResult result = LogicBlockResult.runLogicBlock(nwCtx, logicBlock, record);
            if (result.hasErrors()) {
                // The first block that reports errors stops the run, and later blocks do not run.
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.LOGIC_BLOCK_SET_ERROR, logicBlock.getName(), result.getErrors().toString());
            }
            // if result is skip, pass result along to skip remaining logic blocks
            if (result.isSkip()) {
                // The first skip wins, and the blocks after it do not run.
                return result;
            }
        }
        return DEFAULT_RESULT;
    }

    /**
     * Validate a logic blocks config is valid
     * Checks if name of logic block resolves and retrieves table name.
     * Checks if logic block conditional field is of TrueFalse type
     *
     * @param logicBlock logic block to validate
     * @throws NwException if any invalid config data found
     */
    private void validateLogicBlock(DataImportLogicBlockObject logicBlock) throws NwException {
        String name = logicBlock.getName();
        // validate name is not empty
        if (StringUtils.isEmpty(name)) {
            // A null name is rejected here as well.
            throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.LOGIC_BLOCK_HAS_NO_NAME, name);
        }

        //validate name exists in logic block doc and retrieve table name
        try (NwFetch fetch = new NwFetch(nwCtx, "LogicBlocks")) {
            fetch.setQuery(new QueryGenerator(nwCtx, new Document("LogicBlock", name)));
            fetch.setIsDirectStream(true);
            fetch.fetch();
            // Only the first matching LogicBlocks record is used.
            if (!fetch.getNextRow()) {
                throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.LOGIC_BLOCK_NOT_FOUND, name);
            }
            Document lb = fetch.getDocumentRowData();
            logicBlock.setTable(lb.getString("TableSchema"));
        }


        // validate conditional field is set to "TrueFalse" type
        if (logicBlock.isConditional()) {
            // The condition field must be of type "TrueFalse", compared case-sensitively; any
            // other type fails when the block is added.
            String field = logicBlock.getConditionField();
            Document dataItemDoc = DataItemUtilities.readDataItem(nwCtx, field, nwCtx.getLifecycle());
            DataDictBuilder dataItem = new DataDictBuilder.Builder(nwCtx, null, dataItemDoc).build();
            String dataItemType = dataItem.getType();
            if (!StringUtils.equals("TrueFalse", dataItemType)) {
                throw new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.LOGIC_BLOCK_INVALID_CONDITION_FIELD, field, dataItemType);
            }
        }
    }

}
