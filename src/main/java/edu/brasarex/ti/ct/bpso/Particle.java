/*
 * Holds one swarm member's current bits, velocity, fitness and personal best. The array setters
 * store clones, but the getters return the internal arrays.
 */
package edu.brasarex.ti.ct.bpso;

public class Particle{
	
	int fitness;
	int pbestFitness;
	/**
	 * Array fields stay null until first set, so getters return null before then.
	 */
	byte[] pbestPos=null;
	byte[] position=null;

	double[] velocity=null;
	
	public int getPbest(){	 return pbestFitness;	}
	public byte[] getPos(){   return position;   }
	
	public void setPos(byte[] pos){
		position = pos.clone();  
	}
	/**
	 * Writes a single bit in place; an index outside the array is silently ignored.
	 */
	public void setPos(int referedIndex , byte val) {
		if(referedIndex>=0 && referedIndex<position.length)
			position[referedIndex]=val;
	}
	public void setPbest(int best){
		pbestFitness =best;
	}
	
	public byte[] getPbestPos(){
		  return pbestPos;
	}
	public void setPbestPos(byte[] bestPos){
		pbestPos=bestPos.clone();
	}
	
	public double[] getVel(){  return velocity;   }
	
	public void setVel(double[] newVel){
		velocity=newVel.clone();
	}
	
	public int getFitness(){
		return fitness;
	}
	
	public void setFitness(int fit){
		fitness=fit;
	}
	
}
