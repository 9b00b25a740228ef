/*
 * Data-access contract for Expression rows: list all, look up by name and type, insert, update,
 * delete by id, and observe them through LiveData.
 */
package app.expr;

import java.util.List;

import androidx.lifecycle.LiveData;

public interface LibraryDao {

    List getAllExpressions();

    Expression findExpression(String name, String type);

    long insertExpression(Expression expression);

    int updateExpression(Expression expression);

    LiveData observeByType(String type);

    int deleteExpression(long id);

    LiveData observeExpressions();

    LiveData observeExpression(long id);
}
