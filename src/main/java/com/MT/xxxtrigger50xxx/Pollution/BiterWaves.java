/*
 * Decides whether a power grid is attacked and builds the wave. canBeAttacked needs a grid score
 * of at least 25 and pollution in the first device's super chunk or its neighbours; when
 * attackOnlyOnline is set, that device's placer must also be online. createWaveAttack picks a
 * gather point 128 blocks from the first device, blends local and grid evolution into one percent,
 * and fills a BiterAttack with rolled biter types.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PowerGrid;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class BiterWaves {


	public static boolean canBeAttacked ( PowerGrid gridToAttack ) {
		if( gridToAttack.getGridScore() >= 25 ) {
			final ArrayList<Device> devices = new ArrayList<>( gridToAttack.getConnectedDevices( ).keySet( ) );
			final Device device = devices.get( 0 );
			final Player player = Bukkit.getPlayer(device.getPlacerUUID() );
			if(!MineMain.attackOnlyOnline) {return beingPolluted(device.getLocation());}
			if ((player != null) && player.isOnline()) {
				return beingPolluted( device.getLocation( ) );
			}
		}
		return false;
	}

	public static void createWaveAttack ( PowerGrid gridToAttack ) {
		final ArrayList<Device> devices = new ArrayList<>( gridToAttack.getConnectedDevices( ).keySet( ) );

		if( devices.size( ) == 0 ) {
			TUMaths.dm( "Grid has no devices to attack" );
			return;
		}

		final Location target = devices.get( 0 ).getLocation( );
		final Location gatherLocation = getAttackGatherLocation( target );


		if( gatherLocation == null ) {
			TUMaths.dm( "Biter Attack could not find eligible spawn location." );
			return;
		}


		// E.g. local evolution 50 gives 40; a grid score of 100 gives min(0.5, 1) = 50, then 10,
		// so the total is 50. Grid scores of 200 or more add the full 20.
		final int localEvo = (int) ( getLocalEvolution( gatherLocation ) * 0.8 );
		final int min = (int)Math.floor(Math.min( gridToAttack.getGridScore( ) / 200.0 , 1) *100.0);
		final int gridEvo = (int) (min*0.2);
		final int totalEvo = localEvo + gridEvo;

		// One biter per 5 grid score, capped at attackBitersMax; e.g. a score of 100 gives 20.
		int biterCount = gridToAttack.getGridScore( ) / 5;
		if( biterCount >= MineMain.attackBitersMax ) {
			biterCount = MineMain.attackBitersMax;
		}

		final BiterAttack ba = new BiterAttack( gatherLocation );
		ba.setGatherTime( 5 );
		ba.setAttackLocation( target );
		ba.onlyTargetsPolluting = false;
		for( int i = 0; i < biterCount; i++ ) {
			ba.addBiter( getBiterSpawnType( totalEvo ) );
		}
	}

	public static Location getAttackGatherLocation ( Location target ) {
		// Up to 11 random points on the circle; only a chunk with at least 36000 inhabited ticks
		// is accepted.
		for( int i = 0; i <= 10; i++ ) {
			final Location potentialLocation = getRandomEdgeLocation( target, 128 );
			if( potentialLocation.getChunk( ).getInhabitedTime( ) >= 36000 ) {
				return potentialLocation;
			}
		}
		return null;
	}

	private static final Random random = new Random( );

	public static Location getRandomEdgeLocation ( Location center , double radius ) {

		/*
		 * Handle invalid random radius
		 */
		if( radius <= 0 ) {
			throw new IllegalArgumentException( "Radius must be greater than 0" );
		}

		/*
		 * Build needed data
		 */
		final World world = center.getWorld( );
		final double angle = random.nextDouble( ) * 2 * Math.PI;

		final double x = ( center.getX( ) + ( radius * Math.cos( angle ) ) );
		final double z = ( center.getZ( ) + ( radius * Math.sin( angle ) ) );
		// y comes from the block column holding x and z, while the returned location keeps the
		// fractional coordinates.
		final int y = world.getHighestBlockYAt( (int) Math.floor( x ), (int) Math.floor( z ) );

		return new Location( world, x, y, z );
	}

	public static String getBiterSpawnType ( int evoPercent ) {
		String finalType = null;
		String baseType = "Biter";

		// At evolution 40 the roll must land within 0–20 for spitters. Each tier below is rolled
		// on its own, and a later success overwrites an earlier one.
		if(evoPercent>=15 && TUMaths.rollRange(0, 99)<=(evoPercent/2)) {baseType = "Spitter";}

		if(baseType.equals("Spitter")) {
			finalType = "Small Spitter";
			if(evoPercent>=20 && TUMaths.rollRange(0, 99)<=evoPercent) {finalType = "Medium Spitter";}
			if(evoPercent>=40 && TUMaths.rollRange(0, 99)<=evoPercent) {finalType = "Big Spitter";}
			if(evoPercent>=70 && TUMaths.rollRange(0, 99)<=evoPercent) {finalType = "Behemoth Spitter";}
		}else {
			finalType = "Small Biter";
			if(evoPercent>=10 && TUMaths.rollRange(0, 99)<=evoPercent) {finalType = "Medium Biter";}
			if(evoPercent>=30 && TUMaths.rollRange(0, 99)<=evoPercent) {finalType = "Big Biter";}
			if(evoPercent>=60 && TUMaths.rollRange(0, 99)<=evoPercent) {finalType = "Behemoth Biter";}
		}

		return finalType;
	}

	/**
	 * Each super chunk is capped at 100 and the sum is always divided by 9, whatever the number of
	 * neighbours returned.
	 */
	public static int getLocalEvolution ( Location loc ) {
		int evo = 0;
		final SuperChunk sc = SuperChunk.getSuperChunk( loc );
		final ArrayList<SuperChunk> scs = new ArrayList<>( sc.getNeibors( true ) );
		scs.add( sc );

		for( final SuperChunk near : scs ) {
			int evoPCT = near.getEvolutionPercent( );
			if( evoPCT > 100 ) {
				evoPCT = 100;
			}
			evo += evoPCT;
		}
		return evo / 9;
	}
	
	public static boolean beingPolluted(Location loc) {
		SuperChunk sc = SuperChunk.getSuperChunk( loc );
		if(sc.getPollution()>0) {return true;}
		for(SuperChunk near : sc.getNeibors(true)) {
			if(near.getPollution()>0) {return true;}
		}
		return false;
	}

}
