/*
 * A tree node pairing one step's fetch context and source with the store of its records and one
 * child node per sub-step. Warnings and cleanup both cover the whole subtree, so calling
 * getMessages or cleanup on the root reaches every node below it.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fetched records of one step (or sub-step) from one source, with the nodes of its sub-steps.
 */
public class ModuleStepDataNode
{
    private final ModuleStepFetchContext mFetchContext;
    private final CSSDataSource mDataSource;
    private final DataRecordStore mDataStore;
    private final List<ModuleStepDataNode> mChildren = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList, unlike the children list, so a message added while getMessages
     * copies the list does not make that copy fail.
     */
    private final List<ModuleStepWarning> mMessages = new CopyOnWriteArrayList<>();

    public ModuleStepDataNode(ModuleStepFetchContext pFetchContext, CSSDataSource pDataSource, DataRecordStore pDataStore)
    {
        mFetchContext = pFetchContext;
        mDataSource = pDataSource;
        mDataStore = pDataStore;
    }

    public ModuleStepFetchContext getFetchContext()
    {
        return mFetchContext;
    }

    public CSSDataSource getDataSource()
    {
        return mDataSource;
    }

    public DataRecordStore getDataStore()
    {
        return mDataStore;
    }

    public List<ModuleStepDataNode> getChildren()
    {
        return mChildren;
    }

    public void addChild(ModuleStepDataNode pChild)
    {
        mChildren.add(pChild);
    }

    public void addMessage(ModuleStepWarning pMessage)
    {
        mMessages.add(pMessage);
    }

    /**
     * Messages of this node and all nodes below it.
     */
    public List<ModuleStepWarning> getMessages()
    {
        // Returns a new list on each call, in depth-first order: this node's messages first, then
        // each child's in the order the children were added. For a root holding W1 with one child
        // holding W2 the result is [W1, W2], and changing that list does not change the nodes.
        List<ModuleStepWarning> messages = new ArrayList<>(mMessages);
        mChildren.forEach(child -> messages.addAll(child.getMessages()));
        return messages;
    }

    /**
     * Releases the stores of this node and all nodes below it.
     */
    public void cleanup()
    {
        mDataStore.cleanup();
        mChildren.forEach(ModuleStepDataNode::cleanup);
    }

    @Override
    public String toString()
    {
        return "ModuleStepDataNode{" + mFetchContext + ", source=" + mDataSource.getName() + "}";
    }
}
