package com.meltavan.u3.business.ia.iareport.plugin;

import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.basicWidget.grid.Grid;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose columns and rows are made on each submit: getGrid gives the grid's layout, and
 * getDataList its rows, read by the configured dataSql after the mounted query hooks rewrote it.
 * Subclasses override the three to shape the grid. Settings: dataSql (SQL text) and gridName (the
 * grid widget, "grid" when not set).
 */
public class CommonDynamicGridPlugin extends SqlPlugin implements SubmitListener, ExtendPoint {

	private String dataSql;

	private String gridName = "grid";

	/** The mounted query hooks, in mount order. */
	private List<IBeforeQuery> beforeQueries = new ArrayList<IBeforeQuery>();

	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
		if ("dataSql".equals(key)) {
			this.dataSql = value;
		} else if ("gridName".equals(key)) {
			this.gridName = value;
		}
	}

	public void mountPlugin(Object plugin) {
		if (plugin instanceof IBeforeQuery) {
			beforeQueries.add((IBeforeQuery) plugin);
		}
	}

	/**
	 * Sends the grid's layout, then its rows.
	 */
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		Grid grid = getGrid(form, bus);
		if (grid != null) {
			form.updateBasicWidget(getGridName(), grid, bus);
		}
		form.updateWidgetValue(getGridName(), getDataList(form, bus), bus);
	}

	/** The rows of the grid: the query of getSqlAfterDobefore, filled from the bus. */
	public List getDataList(AbstractForm form, DataMsgBus bus) {
		return getDbService().executeQuery(getSqlAfterDobefore(bus).getEso(bus));
	}

	/** The grid as the form holds it. */
	public Grid getGrid(AbstractForm form, DataMsgBus bus) {
		return (Grid) form.getClonedWidget(getGridName());
	}

	/** The dataSql after each mounted query hook has rewritten it. */
	public SqlInfo getSqlAfterDobefore(DataMsgBus bus) {
		SqlInfo sqlInfo = createSql(dataSql);
		for (IBeforeQuery beforeQuery : beforeQueries) {
			sqlInfo = beforeQuery.doBeforeQuery(sqlInfo, bus);
		}
		return sqlInfo;
	}

	public String getGridName() {
		return gridName;
	}
}
