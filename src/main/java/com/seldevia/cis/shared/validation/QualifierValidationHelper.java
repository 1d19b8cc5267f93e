/*
 * Parses and formats qualifier values, numbers as doubles and dates as yyyy-MM-dd, and reports
 * both kinds of failure as ParseException. The Type enum lists which comparison operations each
 * value type allows, and the Operation enum maps text names and aliases to operations through a
 * shared static map.
 */
package com.seldevia.cis.shared.validation;

import com.seldevia.cis.shared.buffer.ThreadLocalFactory;
import com.seldevia.cis.shared.buffer.ThreadLocalManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for qualifier validation: number and date parsing and supported operations per value type.
 */
public class QualifierValidationHelper {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Each thread gets its own SimpleDateFormat because that class keeps mutable parsing state;
	 * parseDate and formatDate both use this per-thread instance.
	 */
	private static ThreadLocal<DateFormat> s_dateFormats = ThreadLocalManager.createThreadLocal(new ThreadLocalFactory.InitialValueProvider<DateFormat>() {
		@Override
		public DateFormat provideInitialValue() {
			return new SimpleDateFormat( DATE_FORMAT );
		}
	});

	/**
	 * A NumberFormatException becomes a ParseException at offset 0, so callers handle the same
	 * checked exception for numbers and dates; for example "abc" fails this way.
	 */
	public static Double parseNumber(String number)
	        throws ParseException {
		try {
			return Double.parseDouble( number );
		} catch( NumberFormatException e ) {
			throw new ParseException( e.getMessage(), 0 );
		}
	}

	/**
	 * DateFormat.parse(String) ignores any text after a successful match and throws ParseException
	 * when nothing at the start matches.
	 */
	public static Date parseDate(String date)
	        throws ParseException {
		return s_dateFormats.get().parse( date );
	}

	public static String formatDate(Date date) {
		return s_dateFormats.get().format( date );
	}

	public enum Type {
		TEXT( Operation.EQUAL, Operation.NOT_EQUAL, Operation.CONTAINS, Operation.DOES_NOT_CONTAIN, Operation.GREATER, Operation.GREATER_EQUAL, Operation.LESS, Operation.LESS_EQUAL ),
		NUMBER( Operation.EQUAL, Operation.NOT_EQUAL, Operation.GREATER, Operation.GREATER_EQUAL, Operation.LESS, Operation.LESS_EQUAL),
		DATE( Operation.EQUAL, Operation.NOT_EQUAL, Operation.GREATER, Operation.GREATER_EQUAL, Operation.LESS, Operation.LESS_EQUAL),
		NULL( Operation.EQUAL, Operation.NOT_EQUAL	);

		private final Collection<Operation> m_supportedOp;

		/**
		 * The supported operations are copied into an unmodifiable collection, so callers cannot
		 * change a type's allowed operations.
		 */
		Type(Operation... supportedOperations) {
			Collection<Operation> supportedOps = new ArrayList< Operation >( supportedOperations.length );
			for( Operation supportedOp : supportedOperations ) {
				supportedOps.add( supportedOp );
			}
			m_supportedOp =  Collections.unmodifiableCollection( supportedOps );
		}

		/**
		 * For example, TEXT with CONTAINS returns true, while NUMBER with CONTAINS returns false.
		 */
		public boolean isOperationSupported(Operation op) {
			return m_supportedOp.contains( op );
		}
	}

	public enum Operation {
		EQUAL( "equal" ),
		NOT_EQUAL( "not_equal" ),
		CONTAINS( "contains", "include" ),
		DOES_NOT_CONTAIN( "does_not_contain", "exclude" ),
		GREATER( "greater" ),
		GREATER_EQUAL( "greater_equal" ),
		LESS( "less" ),
        LESS_EQUAL( "less_equal" );

		/*
		 * The first name is the canonical one; every name is registered for parseOperation
		 */
		Operation(String ...opNames) {
			m_name = opNames[0];
			for( String opName : opNames ) {
				s_operations.put( opName, this );
			}
		}

		public String getName() {
			return m_name;
		}

		/**
		 * Lookup matches names exactly, so "include" resolves to CONTAINS, and an unknown or null
		 * name throws IllegalArgumentException.
		 */
		public static Operation parseOperation(String opName) {
			Operation op = s_operations.get( opName );
			if( null == op ) {
				throw new IllegalArgumentException( "Unknown operation " + opName );
			}
			return op;
		}

		private final String m_name;
	}

	/**
	 * Filled by the Operation constructors with every canonical name and alias.
	 */
	private static Map<String, Operation> s_operations = new HashMap<String, Operation>();
}
