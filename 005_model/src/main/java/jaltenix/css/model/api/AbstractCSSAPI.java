package jaltenix.css.model.api;

import jaltenix.core.dataaccess.api.FlexAPI;

/**
 * Base of the server's APIs: each call runs in a transaction of its own.
 */
public abstract class AbstractCSSAPI extends FlexAPI
{
    /**
     * Work on a transaction that returns a result.
     */
    @FunctionalInterface
    public interface TransactionFunction<T>
    {
        T apply(CSSAPITransaction pTransaction) throws Exception;
    }

    /**
     * Work on a transaction without a result.
     */
    @FunctionalInterface
    public interface TransactionConsumer
    {
        void accept(CSSAPITransaction pTransaction) throws Exception;
    }

    @Override
    protected CSSAPITransaction initiateTransaction(String pMethodName)
    {
        return new CSSAPITransaction(getClass().getName(), pMethodName, mIdentity);
    }

    /**
     * Runs pFunction in a new transaction, commits it and returns the result; a failure rolls the
     * transaction back and is thrown as handleException makes it.
     */
    protected <T> T useTransaction(String pMethodName, TransactionFunction<T> pFunction)
    {
        try (CSSAPITransaction transaction = initiateTransaction(pMethodName))
        {
            T result = pFunction.apply(transaction);
            transaction.commit();
            return result;
        }
        catch (Exception e)
        {
            throw handleException(e);
        }
    }

    /**
     * Runs pConsumer in a new transaction, which pConsumer commits itself.
     */
    protected void consumeTransaction(String pMethodName, TransactionConsumer pConsumer)
    {
        try (CSSAPITransaction transaction = initiateTransaction(pMethodName))
        {
            pConsumer.accept(transaction);
        }
        catch (Exception e)
        {
            throw handleException(e);
        }
    }
}
